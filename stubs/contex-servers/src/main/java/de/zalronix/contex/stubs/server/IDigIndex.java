/*
 * Stand-in for the Contex IDig index and query server, which is not available here: one small
 * in-memory index per JVM. The crawler stand-in commits into it, IDigIndexServerClient.remove
 * deletes from it and querySimilarTexts searches it by the words a text shares with the documents.
 */
package de.zalronix.contex.stubs.server;

import de.zalronix.contex.data.idig.DocumentMatch;
import de.zalronix.contex.dbo.idig.IDig_document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IDigIndex {

	private static final IDigIndex INSTANCE = new IDigIndex();

	private static final Pattern FILTER = Pattern.compile("(\\w+):\\((.*)\\)");

	/** an indexed document with where it belongs */
	public static class Entry {
		public final long master;
		public final long namespace;
		public final long id;
		public final IDig_document document;

		Entry(long master, long namespace, long id, IDig_document document) {
			this.master = master;
			this.namespace = namespace;
			this.id = id;
			this.document = document;
		}
	}

	private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
	private long nextId = 1;

	public static IDigIndex getInstance() {
		return INSTANCE;
	}

	private static String key(long master, long namespace, String uri) {
		return master + "/" + namespace + "/" + uri;
	}

	/** namespace 0 stands for every namespace of the master */
	private static boolean in(Entry e, long master, long namespace) {
		return e.master == master && (namespace == 0 || e.namespace == namespace);
	}

	/**
	 * Adds the document, replacing the one with the same URI in the master's namespace.
	 */
	public synchronized void commit(long master, long namespace, IDig_document document) {
		entries.put(key(master, namespace, document.getUri()), new Entry(master, namespace, nextId++, document));
	}

	/**
	 * @return the number of documents removed
	 */
	public synchronized int remove(long master, long namespace, String uri) {
		int before = entries.size();
		entries.values().removeIf(e -> in(e, master, namespace) && e.document.getUri().equals(uri));
		return before - entries.size();
	}

	public synchronized List<Entry> getEntries(long master, long namespace) {
		List<Entry> out = new ArrayList<Entry>();
		for (Entry e : entries.values()) {
			if (in(e, master, namespace)) {
				out.add(e);
			}
		}
		return out;
	}

	public synchronized void clear() {
		entries.clear();
	}

	/**
	 * The documents sharing the most words with the text, best first, at most max. The filter
	 * "field:(word ...)" keeps only documents whose field (keywords, title, uri or content) holds
	 * one of the words; null or empty keeps all.
	 */
	public synchronized List<DocumentMatch> querySimilarTexts(long master, long namespace, String text, String filter, int max) {
		Set<String> words = words(text);
		List<Object[]> scored = new ArrayList<Object[]>();
		for (Entry e : getEntries(master, namespace)) {
			if (passes(e.document, filter)) {
				Set<String> shared = words(e.document.getContent());
				shared.retainAll(words);
				if (!shared.isEmpty()) {
					scored.add(new Object[] { shared.size(), e });
				}
			}
		}
		scored.sort((a, b) -> (Integer) b[0] - (Integer) a[0]);
		List<DocumentMatch> out = new ArrayList<DocumentMatch>();
		for (Object[] s : scored.subList(0, Math.min(max, scored.size()))) {
			Entry e = (Entry) s[1];
			out.add(new DocumentMatch(e.document.getUri(), String.valueOf(e.id), e.document.getTitle(), e.document.getKeywords()));
		}
		return out;
	}

	private static boolean passes(IDig_document d, String filter) {
		if (filter == null || filter.trim().isEmpty()) {
			return true;
		}
		Matcher m = FILTER.matcher(filter.trim());
		if (!m.matches()) {
			throw new IllegalArgumentException("Filter not understood: " + filter);
		}
		String field = m.group(1).equals("keywords") ? d.getKeywords() : m.group(1).equals("title") ? d.getTitle()
				: m.group(1).equals("uri") ? d.getUri() : m.group(1).equals("content") ? d.getContent() : null;
		Set<String> have = words(field);
		have.retainAll(words(m.group(2)));
		return !have.isEmpty();
	}

	private static Set<String> words(String text) {
		Set<String> out = new HashSet<String>();
		if (text != null) {
			out.addAll(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
			out.remove("");
		}
		return out;
	}
}
