package de.zalronix.mediatrix.contex.idig;

import de.zalronix.contex.data.idig.RawDocumentBag;
import de.zalronix.contex.dbo.idig.IDig_document;
import de.zalronix.contex.erms.db.entities.MXAnswer;
import de.zalronix.contex.erms.db.entities.MXAttachment;
import de.zalronix.contex.erms.db.entities.MXCase;
import de.zalronix.contex.erms.db.entities.MXCustomer;
import de.zalronix.contex.erms.db.entities.MXMetaInformation;
import de.zalronix.contex.erms.db.entities.MXQuestion;
import de.zalronix.contex.erms.db.entities.MXTxtLink;
import de.zalronix.contex.exceptions.idig.IDigDataSourceException;
import de.zalronix.contex.impl.document.CDocumentContainer;
import de.zalronix.contex.interfaces.document.CDocument;
import de.zalronix.contex.interfaces.extag.TagMatch;
import de.zalronix.contex.interfaces.idig.IDigDataSourceListener;
import de.zalronix.mediatrix.api.factories.MetaInformationFactory;
import de.zalronix.mediatrix.data.metainformation.MetaInformationInt;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * Die Klasse baut für einen Kunden Fragen, Antworten, Vorgaenge und Kunden
 * zusammen
 */
public class CustomerCollect {
	public static final String FRAGE = "mediatrixegarf";
	public static final String FRAGE_FULL = "mediatrixllufegarf";
	public static final String ANTWORT = "mediatrixtorwtna";
	public static final String VORGANG = "mediatrixesac";
	public static final String KUNDE = "mediatrixednuk";
	public static final String ATTACHMENT = "mediatrixbhatta";
	public static final String VORGANG_FULL = "mediatrixllufesac";
	public static final String KUNDE_FULL = "mediatrixllufednuk";

	/**
	 * This limit is counted in characters of the buffer, not in bytes of the UTF-8 payload.
	 */
	private final static int MAX_VORGANG_LENGTH = 59999;

	/**
	 * FastDateFormat is thread-safe, so one shared instance serves all collectors.
	 */
	private final static FastDateFormat df = FastDateFormat.getInstance("dd.MM.yyyy HH:mm");

	private StringWriter kunde_full;
	private PrintWriter kundeFullOut;
	
	private StringWriter kunde;
	private PrintWriter kundeOut;
	
	private StringWriter vorgang_full;
	private PrintWriter vorgangFullOut;
	
	private StringWriter vorgang;
	private PrintWriter vorgangOut;
	
	private StringWriter frage;
	private PrintWriter frageOut;
		
	private StringWriter frageantwort;
	private PrintWriter frageantwortOut;
	
	private StringWriter antwort;
	private PrintWriter antwortOut;

	public CustomerCollect() {
		kunde_full = new StringWriter();
		kundeFullOut = new PrintWriter(kunde_full);
		
		kunde = new StringWriter();
		kundeOut = new PrintWriter(kunde);
		
		vorgang_full = new StringWriter();
		vorgangFullOut = new PrintWriter(vorgang_full);
		
		vorgang = new StringWriter();
		vorgangOut = new PrintWriter(vorgang);
		
		frage = new StringWriter();
		frageOut = new PrintWriter(frage);
		
		frageantwort = new StringWriter();
		frageantwortOut = new PrintWriter(frageantwort);
		
		antwort = new StringWriter();
		antwortOut = new PrintWriter(antwort);
	}

	/**
	 * Writes a string into the answer-cases writer
	 * 
	 * @param s
	 *            the string to write
	 */
	public void a(String s) {
		antwortOut.println(s);
		f(s);
	}

	/**
	 * Writes a string into the question-cases writer
	 * 
	 * @param s
	 *            the string to write
	 */
	public void f(String s) {
		frageOut.println(s);
		frageantwortOut.println(s);
		vf(s);
		kf(s);
	}

	/**
	 * Writes a string into the full index case writer
	 * 
	 * @param s
	 *            the string to write
	 */
	public void vf(String s) {
		vorgangFullOut.println(s);
	}

	/**
	 * Writes a string into the customer writers
	 * 
	 * @param s
	 *            the string to write
	 */
	public void k(String s) {
		kundeOut.println(s);
		kundeFullOut.println(s);
	}

	/**
	 * Writes a string into the full index customer writer
	 * 
	 * @param s
	 *            the string to write
	 */
	public void kf(String s) {
		kundeFullOut.println(s);
	}

	/**
	 * Writes an attachment's file name in the answer-cases writer
	 * 
	 * @param ids
	 *            the IDigDataSourceListener (unused)
	 * @param att
	 *            the attachment to write
	 */
	public void closeAntwortAttachment(IDigDataSourceListener ids, MXAttachment att)
    {
		antwortOut.println(att.getClientfilename());
    }

	/**
	 * Writes an attachment's file name in the question-cases writer
	 * 
	 * @param ids
	 *            the IDigDataSourceListener (unused)
	 * @param att
	 *            the attachment to write
	 */
	public void closeQuestionAttachment(IDigDataSourceListener ids, MXAttachment att)
    {
		frageOut.println(att.getClientfilename());
	}
	
	/**
	 * Writes the visible tags of a MetaInformation in the question-cases writer
	 * 
	 * @param ids
	 *            the IDigDataSourceListener (unused)
	 * @param metaInfo
	 *            the metaInfo to write
	 */
	public void closeQuestionMetaInformation(IDigDataSourceListener ids, MXMetaInformation metaInfo)
    {
		// Only the types "tagmatch" and "DocumentContainer" are read. Meta information of any
		// other type writes nothing.
		if (metaInfo.getTyp().equals("tagmatch")) {
			try {
				MetaInformationInt tm = MetaInformationFactory.createMetaInformation(metaInfo.getTyp());
				tm.setBinaryContent(metaInfo.getBinaryContent());
				
				TagMatch tm2 = (TagMatch)tm.getContent();
				Iterator<TagMatch> it = tm2.children();
				while (it.hasNext()) {
					tm2 = it.next();
					String identifier = null;
					if(tm2.isVisible()) {
						identifier = tm2.getCaption();
						// An empty or missing caption falls back to the tag identifier, so each
						// written line has a name.
						if(identifier == null || identifier.length() == 0) {
							identifier = tm2.getIdentifier();
						}
						String value = tm2.getTagValue();
						frageOut.println("XX-Tagmatch: "+identifier+"="+value);
					}
				}
			}
			catch (Exception ex) {
				
				ex.printStackTrace();
			}
		}
		else if (metaInfo.getTyp().equals("DocumentContainer")) {
			try {
				CDocumentContainer<CDocument> dc = CDocumentContainer.deserialize(metaInfo.getBinaryContent());

				for (TagMatch dt : dc.getTags()) {
					if(dt.isVisible()) {
						String identifier = dt.getCaption();
						if(identifier == null || identifier.length() == 0) {
							identifier = dt.getIdentifier();
						}
						String value = dt.getTagValue();
						frageOut.println("XX-Tagmatch: "+identifier+"="+value);
					}
				}
			}
			catch (Exception ex) {
				
				ex.printStackTrace();
			}
		}
    }

	/**
	 * Writes an answer in the answer-cases writer and stores the data for added
	 * documents for generating an index
	 * 
	 * @param ids
	 *            the IDigDataSourceListener used to store the data for added
	 *            documents
	 * @param answer
	 *            contains the answer
	 * @throws IDigDataSourceException
	 * @throws IOException
	 */
	public void closeAnswer(IDigDataSourceListener ids, MXAnswer answer) throws IDigDataSourceException, IOException {
		// writes request to cases of answers
		antwortOut.println();
		antwortOut.println(answer.getEmail().getSender());
		antwortOut.println(answer.getEmail().getReceiver());
		antwortOut.println(answer.getEmail().getCc());
		antwortOut.println(answer.getEmail().getBcc());
		antwortOut.println(answer.getEmail().getHeader());
		antwortOut.println(answer.getEmail().getSubject());
		antwortOut.println(answer.getEmail().getBody());
		antwortOut.println(answer.getComment());
		antwortOut.flush();

		// index with title
		String token = "@TYP@&nbsp;@ANTWORT@&nbsp;ID:&nbsp;" + answer.getId() + "<br>";
		token = token + "@FROM@:&nbsp;" + answer.getEmail().getSender() + "<br>";
		token = token + "@TO@:&nbsp;" + answer.getEmail().getReceiver() + "<br>";
		token = token + "@TEILPROJEKT@:&nbsp;" + answer.getQuestion().getSubproject().getName() + "<br>";
		// The indexing time is the current time here, while case documents use the date of the
		// first question's email.
		token = token + "@INDEXED@&nbsp;" + df.format(new Date());
		token = token + "@EMAILTYP@&nbsp;" + answer.getEmail().getTyp();

		// writes answer to cases of question-answer pairs
		frageantwortOut.println(antwort.getBuffer().toString());
		antwortOut.println(ANTWORT);
		antwortOut.println("ERMSTP" + answer.getQuestion().getSubproject().getId());
		antwortOut.flush();

		// index the answer's body
		RawDocumentBag rdb = new RawDocumentBag();
		// The URI contains the answer id, so each answer gives its own index document.
		rdb.setUri("erps://antwort/" + answer.getId() + "/index.txt");
		rdb.setContenttype("text/plain");
		rdb.setDatasourcetype(2050);
		rdb.setDownloaded(true);
		rdb.setBinaryPayload(antwort.getBuffer().toString().getBytes("UTF-8"));
		IDig_document id = ids.analyzeData(rdb);
		id.setTitle(answer.getEmail().getSubject());
        id.setKeywords(ANTWORT+" ERMSTP" + answer.getQuestion().getSubproject().getId());
		id.setToken(token);
		ids.commitDocument(id);

		// reset local antwort buffer
		antwort = new StringWriter();
		antwortOut = new PrintWriter(antwort);
	}

	/**
	 * Writes an question in the question-cases writer, and stores the data for
	 * added documents for generating an index. It also places the emails text
	 * objects into the index.
	 * 
	 * @param ids
	 *            the IDigDataSourceListener used to store the data for added
	 *            documents
	 * @param question
	 *            contains the question
	 * @param textObjectsFromQuestion
	 *            the text objects from the question
	 * @throws UnsupportedEncodingException
	 * @throws IDigDataSourceException
	 */
	public void closeQuestion(IDigDataSourceListener ids, MXQuestion question,
			List<MXTxtLink> textObjectsFromQuestion) throws UnsupportedEncodingException, IDigDataSourceException {
		// writes request to cases of questions
		frageOut.println();
		frageOut.println(question.getEmail().getSender());
		frageOut.println(question.getEmail().getReceiver());
		frageOut.println(question.getEmail().getCc());
		frageOut.println(question.getEmail().getBcc());
		frageOut.println(question.getEmail().getHeader());
		frageOut.println(question.getEmail().getSubject());
		frageOut.println(question.getEmail().getBody());
		frageOut.flush();

		// index with title
		String tokenki = "@TYP@&nbsp;@FRAGE@&nbsp;ID:&nbsp;" + question.getId() + "<br>";
		tokenki = tokenki + "@FROM@:&nbsp;" + question.getEmail().getSender() + "<br>";
		tokenki = tokenki + "@TO@:&nbsp;" + question.getEmail().getReceiver() + "<br>";
		tokenki = tokenki + "@TEILPROJEKT@:&nbsp;" + question.getSubproject().getName() + "<br>";
		tokenki = tokenki + "@INDEXED@&nbsp;" + df.format(new Date());
		tokenki = tokenki + "@EMAILTYP@&nbsp;" + question.getEmail().getTyp();

		// index with title
		String tokenkif = "@TYP@&nbsp;@FRAGEFULL@&nbsp;ID:&nbsp;" + question.getId() + "<br>";
		tokenkif = tokenkif + "@FROM@:&nbsp;" + question.getEmail().getSender() + "<br>";
		tokenkif = tokenkif + "@TO@:&nbsp;" + question.getEmail().getReceiver() + "<br>";
		tokenkif = tokenkif + "@TEILPROJEKT@:&nbsp;" + question.getSubproject().getName() + "<br>";
		tokenkif = tokenkif + "@INDEXED@&nbsp;" + df.format(new Date());
		tokenkif = tokenkif + "@EMAILTYP@&nbsp;" + question.getEmail().getTyp();

		// writes question to cases of cases
		vorgangOut.println(question.getEmail().getSender());
		vorgangOut.println(question.getEmail().getSubject());
		vorgangOut.println("Eingangsdatum: " + df.format(question.getEmail().getEmailDate()));

		// the full case text is only extended while it stays below the size limit
		if(vorgang_full.getBuffer().length() < MAX_VORGANG_LENGTH) {
			vorgangFullOut.println("Eingangsdatum: " + df.format(question.getEmail().getEmailDate()));
			vorgangFullOut.println(frage.getBuffer().toString());
		}

		// writes question to cases of question-answer pairs
		frageantwortOut.println(frage.getBuffer().toString());
		frageantwortOut.println("Eingangsdatum: " + df.format(question.getEmail().getEmailDate()));
		frageOut.println("Eingangsdatum: " + df.format(question.getEmail().getEmailDate()));
		frageantwortOut.println(FRAGE_FULL);
		frageOut.println(FRAGE);
		frageOut.println("ERMSTP" + question.getSubproject().getId());
		frageantwortOut.println("ERMSTP" + question.getSubproject().getId());

		// write question's body to new indexing and reset temporary writer
		StringBuffer tokenText = new StringBuffer();
		if (textObjectsFromQuestion != null) {
			Iterator<MXTxtLink> textIt = textObjectsFromQuestion.iterator();
			while (textIt.hasNext()) {
				MXTxtLink textbaustein = textIt.next();
				tokenText.append(textbaustein.getTextObjectId());
				if (textIt.hasNext()) {
					tokenText.append('/');
				}
			}
		} else {
			// A missing list is only logged. Indexing goes on with an empty text object list.
			System.out.println("CX:> Keine Textbausteine f\u00fcr Email " + question.getEmailId());
		}
		RawDocumentBag rdb = new RawDocumentBag();
		rdb.setUri("erps://frage/" + question.getId() + "/index.txt");
		rdb.setContenttype("text/plain");
		rdb.setDatasourcetype(2050);
		rdb.setDownloaded(true);
		rdb.setBinaryPayload(frage.getBuffer().toString().getBytes("UTF-8"));
		IDig_document id = ids.analyzeData(rdb);
		id.setTitle(question.getEmail().getSubject());
		id.setCreated(question.getEmail().getEmailDate());
        id.setKeywords(FRAGE+" ERMSTP" + question.getSubproject().getId() + " status_"+question.getStatus()+" TX["+tokenText.toString()+"]");
		id.setToken(tokenki);
		ids.commitDocument(id);
		// The question buffers are replaced after indexing so the next question starts empty. The
		// full case and question-answer texts already hold their copies.
		frage = new StringWriter();
		frageOut = new PrintWriter(frage);

		// write question-answer body to new indexing and reset temporary writer
		rdb = new RawDocumentBag();
		// The question's short and full index documents differ only in the last path segment of
		// the URI, index.txt against fullindex.txt.
		rdb.setUri("erps://frage/" + question.getId() + "/fullindex.txt");
		rdb.setContenttype("text/plain");
		rdb.setDatasourcetype(2050);
		rdb.setDownloaded(true);
		rdb.setBinaryPayload(frageantwort.getBuffer().toString().getBytes("UTF-8"));
		id = ids.analyzeData(rdb);
		id.setTitle(question.getEmail().getSubject());
		id.setCreated(question.getEmail().getEmailDate());
		id.setKeywords(FRAGE_FULL);
		id.setKeywords(FRAGE_FULL+" ERMSTP" + question.getSubproject().getId() + " TX["+tokenText.toString()+"]");
		id.setToken(tokenkif);
		ids.commitDocument(id);
		// The question-answer buffer is reset here, after the question's full index, so collected
		// answers belong to exactly one question.
		frageantwort = new StringWriter();
		frageantwortOut = new PrintWriter(frageantwort);
	}

	/**
	 * Writes an case in the case writers, and stores the data for
	 * added documents for generating an index
	 * 
	 * @param ids
	 *            the IDigDataSourceListener used to store the data for added
	 *            documents
	 * @param vrg
	 *            the case
	 * @throws IDigDataSourceException
	 * @throws IOException
	 */
	public void closeCase(IDigDataSourceListener ids, MXCase vrg) throws IDigDataSourceException, IOException {
		// Returning here skips the buffer reset at the end. Text collected for a case without
		// questions stays in the case buffers and becomes part of the next case.
		if(vrg.getQuestions().isEmpty()) {
			// no questions no case !!!
			return;
		}
		// determine creation date from the first question
		long created = vrg.getQuestions().iterator().next().getEmail().getEmailDate();

		// writes case to cases of cases
		vorgangOut.println();
		vorgangOut.println(vrg.getTitle());
		vorgangOut.println(vrg.getComment());
		vorgangOut.flush();
		// The case text, with title and comment, is copied into the full case buffer before the
		// VORGANG marker is written. The full case text is in turn copied into the full customer
		// text before the VORGANG_FULL marker is written. Changing this order leaks the markers
		// into the enclosing texts.
		vorgangFullOut.println(vorgang.getBuffer().toString());
		vorgangFullOut.flush();
		// Same limit as for the case text, applied to the full customer text. It is checked once
		// per case before appending, so one large case can push the buffer well past 59999
		// characters.
		if(kunde_full.getBuffer().length() < MAX_VORGANG_LENGTH) {
			kundeFullOut.println(vorgang_full.getBuffer().toString());
		}
		// mark the case texts
		vorgangOut.println(VORGANG);
		vorgangFullOut.println(VORGANG_FULL);

		String token = "@TYP@&nbsp;@VORGANG@&nbsp;ID:&nbsp;" + vrg.getId() + "<br>";
		token = token + "@ANZFRAGEN@&nbsp;" + vrg.getQuestions().size() + "<br>";
		token = token + "@INDEXED@&nbsp;" + df.format(new Date(created));

		String tokenvf = "@TYP@&nbsp;@VORGANGFULL@&nbsp;ID:&nbsp;" + vrg.getId() + "<br>";
		tokenvf = tokenvf + "@ANZFRAGEN@&nbsp;" + vrg.getQuestions().size() + "<br>";
		tokenvf = tokenvf + "@INDEXED@&nbsp;" + df.format(new Date(created));

		// write case's body to new indexing
		RawDocumentBag rdb = new RawDocumentBag();
		rdb.setUri("erps://vorgang/" + vrg.getId() + "/index.txt");
		rdb.setContenttype("text/plain");
		rdb.setDatasourcetype(2050);
		rdb.setDownloaded(true);
		rdb.setBinaryPayload(vorgang.getBuffer().toString().getBytes("UTF-8"));
		IDig_document id = ids.analyzeData(rdb);
		id.setTitle(vrg.getTitle());
		id.setCreated(created);
        id.setKeywords(VORGANG+" ERMSTPALL ");
		id.setToken(token);
		ids.commitDocument(id);

		// write case's full body to new indexing
		rdb = new RawDocumentBag();
		rdb.setUri("erps://vorgang/" + vrg.getId() + "/fullindex.txt");
		rdb.setContenttype("text/plain");
		rdb.setDatasourcetype(2050);
		rdb.setDownloaded(true);
		rdb.setBinaryPayload(vorgang_full.getBuffer().toString().getBytes("UTF-8"));
		id = ids.analyzeData(rdb);
		id.setTitle(vrg.getTitle());
		id.setCreated(created);
		id.setKeywords(VORGANG_FULL+" ERMSTPALL ");
		id.setToken(tokenvf);
		ids.commitDocument(id);

		// reset the case buffers for the next case
		vorgang = new StringWriter();
		vorgangOut = new PrintWriter(vorgang);
		vorgang_full = new StringWriter();
		vorgangFullOut = new PrintWriter(vorgang_full);
	}

	/**
	 * Writes a customer in the customer writers, and stores the data for
	 * added documents for generating an index
	 * 
	 * @param ids
	 *            the IDigDataSourceListener used to store the data for added
	 *            documents
	 * @param kun
	 *            the customer
	 * @param anzahlVorgaenge
	 *            the number af cases of the customer
	 * @throws IDigDataSourceException
	 * @throws IOException
	 */
	public void closeKunde(IDigDataSourceListener ids, MXCustomer kun, int anzahlVorgaenge) throws IDigDataSourceException, IOException {
		// writes customer data to customer writer
		kundeOut.println(kun.getSalutation());
		kundeOut.println(kun.getFirstname());
		kundeOut.println(kun.getName());
		kundeOut.println(kun.getStreet());
		kundeOut.println(kun.getZipcode());
		kundeOut.println(kun.getCity());
		kundeOut.println(kun.getCountry());
		kundeOut.println(kun.getExternalId());
		kundeOut.println(kun.getComment());
		kundeOut.println(kun.getEmail());
		kundeOut.println(kun.getEmail2());
		kundeOut.println(kun.getEmail3());
		kundeOut.println(kun.getEmail4());
		kundeOut.flush();
		// The customer data is copied into the full text before the KUNDE marker is written, so
		// the full text holds only KUNDE_FULL.
		kundeFullOut.println(kunde.getBuffer().toString());
		kundeFullOut.println(KUNDE_FULL);
		kundeOut.println(KUNDE);

		// index with title
		String token = "@TYP@&nbsp;@KUNDE@&nbsp;ID:&nbsp;" + kun.getId() + "<br>";
		token = token + "@PROJEKT@&nbsp;" + kun.getProject().getName() + "<br>";
		token = token + "@ANZVORGAENGE@&nbsp;" + anzahlVorgaenge + "<br>";
		token = token + "@INDEXED@&nbsp;" + df.format(System.currentTimeMillis());

		// index with title
		String tokenkf = "@TYP@&nbsp;@KUNDEFULL@&nbsp;ID:&nbsp;" + kun.getId() + "<br>";
		tokenkf = tokenkf + "@PROJEKT@&nbsp;" + kun.getProject().getName() + "<br>";
		tokenkf = tokenkf + "@ANZVORGAENGE@&nbsp;" + anzahlVorgaenge + "<br>";
		tokenkf = tokenkf + "@INDEXED@&nbsp;" + df.format(System.currentTimeMillis());

		// write customer's body to new indexing
		RawDocumentBag rdb = new RawDocumentBag();
		rdb.setUri("erps://kunde/" + kun.getId() + "/index.txt");
		rdb.setContenttype("text/plain");
		rdb.setDatasourcetype(2050);
		rdb.setDownloaded(true);
		rdb.setBinaryPayload(kunde.getBuffer().toString().getBytes("UTF-8"));
		IDig_document id = ids.analyzeData(rdb);
		// Null fields show up as "null" through string concatenation. trim() removes only outer
		// whitespace, so a missing salutation leaves no leading blank.
		String titel = kun.getSalutation() + " " + kun.getFirstname() + " " + kun.getName() + " <" + kun.getEmail() + ">";
		id.setTitle(titel.trim());
        id.setKeywords(KUNDE+" ERMSTPALL ");
		id.setToken(token);
		ids.commitDocument(id);

		// write customer's full body to new indexing
		rdb = new RawDocumentBag();
		rdb.setUri("erps://kunde/" + kun.getId() + "/fullindex.txt");
		rdb.setContenttype("text/plain");
		rdb.setDatasourcetype(2050);
		rdb.setDownloaded(true);
		rdb.setBinaryPayload(kunde_full.getBuffer().toString().getBytes("UTF-8"));
		id = ids.analyzeData(rdb);
		titel = kun.getSalutation() + " " + kun.getFirstname() + " " + kun.getName() + " <" + kun.getEmail() + ">";
		id.setTitle(titel.trim());
		id.setKeywords(KUNDE_FULL+" ERMSTPALL ");
		id.setToken(tokenkf);
		ids.commitDocument(id);

		// reset the customer buffers for the next customer
		kunde = new StringWriter();
		kundeOut = new PrintWriter(kunde);
		kunde_full = new StringWriter();
		kundeFullOut = new PrintWriter(kunde_full);
	}

}
