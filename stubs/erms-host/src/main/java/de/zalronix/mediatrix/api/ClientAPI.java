/*
 * Stand-in for the ERMS client's API, which is not available here. It holds what the host (here
 * the example) gives it: the operator; projects and subprojects; customers, cases, questions and
 * answers; the active business rules per project. Its exchange calls go to the handlers
 * registered for module and method, as the host's server would answer them.
 */
package de.zalronix.mediatrix.api;

import de.zalronix.mediatrix.data.Answer;
import de.zalronix.mediatrix.data.Case;
import de.zalronix.mediatrix.data.Customer;
import de.zalronix.mediatrix.data.Operator;
import de.zalronix.mediatrix.data.ProjectInfo;
import de.zalronix.mediatrix.data.Question;
import de.zalronix.mediatrix.data.SubprojectInfo;
import de.zalronix.mediatrix.data.rule.Rule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientAPI {

	/** answers an exchange call as the server would */
	public interface Handler {
		Object handle(int id, Object data);
	}

	private final Map<String, Object> objects = new ConcurrentHashMap<String, Object>();

	private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();

	private volatile Operator operator;

	/**
	 * Keeps a customer, case, question, answer, project info, subproject info or rule under its id
	 * (a rule under its project's id and long name, see putRule).
	 */
	public void put(int id, Object object) {
		objects.put(object.getClass().getSimpleName() + ":" + id, object);
	}

	public void putRule(int projectId, String longName, Rule rule) {
		objects.put("Rule:" + projectId + ":" + longName, rule);
	}

	/**
	 * Forgets every object, rule and handler.
	 */
	public void clear() {
		objects.clear();
		handlers.clear();
	}

	private <T> T get(Class<T> type, Object key) {
		return type.cast(objects.get(type.getSimpleName() + ":" + key));
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public void register(String module, String method, Handler handler) {
		handlers.put(module + "/" + method, handler);
	}

	public class ConnectionAPI {

		/**
		 * @throws IllegalArgumentException if no handler is registered for module and method
		 */
		public Object exchange(String module, String method, int id, Object data) {
			Handler handler = handlers.get(module + "/" + method);
			if (handler == null) {
				throw new IllegalArgumentException("The server has no " + module + "/" + method);
			}
			return handler.handle(id, data);
		}

		public Operator getCurrentOperator() {
			return operator;
		}
	}

	/** loads objects of one kind by id: null if there is none */
	public class Loader<T> {
		private final Class<T> type;

		Loader(Class<T> type) {
			this.type = type;
		}

		public T load(int id) {
			return get(type, id);
		}
	}

	public class CustomerAPI extends Loader<Customer> {

		CustomerAPI() {
			super(Customer.class);
		}

		public Customer loadCustomerFromCase(Case c) {
			return c == null ? null : load(c.getCustomerId());
		}

		public Customer loadCustomerFromQuestion(Question q) {
			return q == null ? null : loadCustomerFromCase(get(Case.class, q.getCaseId()));
		}

		public Customer loadCustomerFromAnswer(Answer a) {
			return a == null ? null : loadCustomerFromQuestion(get(Question.class, a.getQuestionId()));
		}
	}

	public class ProjectAPI {
		public ProjectInfo loadinfo(int id) {
			return get(ProjectInfo.class, id);
		}
	}

	public class SubprojectAPI {
		/**
		 * @return the project's subprojects by id
		 */
		public List<SubprojectInfo> loadSubprojectInfo(ProjectInfo project) {
			List<SubprojectInfo> out = new ArrayList<SubprojectInfo>();
			for (Object o : objects.values()) {
				if (o instanceof SubprojectInfo && ((SubprojectInfo) o).getProjectId() == project.getId()) {
					out.add((SubprojectInfo) o);
				}
			}
			out.sort(Comparator.comparingInt(SubprojectInfo::getId));
			return out;
		}
	}

	public class RuleAPI {
		/**
		 * @return the rule active for the project, null if none is
		 */
		public Rule loadActiveRule(int projectId, String longName) {
			return get(Rule.class, projectId + ":" + longName);
		}
	}

	public ConnectionAPI getConnectionAPI() {
		return new ConnectionAPI();
	}

	public RuleAPI getRuleAPI() {
		return new RuleAPI();
	}

	public Loader<Case> getCaseAPI() {
		return new Loader<Case>(Case.class);
	}

	public CustomerAPI getCustomerAPI() {
		return new CustomerAPI();
	}

	public Loader<Answer> getAnswerAPI() {
		return new Loader<Answer>(Answer.class);
	}

	public Loader<Question> getQuestionAPI() {
		return new Loader<Question>(Question.class);
	}

	public ProjectAPI getProjectAPI() {
		return new ProjectAPI();
	}

	public SubprojectAPI getSubprojectAPI() {
		return new SubprojectAPI();
	}
}
