/*
 * Stand-in for the Contex crawler's part in a bean crawl, which is not available here: it runs
 * the data sources and the document modifier the manager holds for a master's namespace, as the
 * crawler would, and commits what they hand it into the IDigIndex stand-in.
 */
package de.zalronix.contex.stubs.server;

import de.zalronix.contex.data.idig.RawDocumentBag;
import de.zalronix.contex.dbo.idig.IDig_document;
import de.zalronix.contex.interfaces.idig.DocumentModifier;
import de.zalronix.contex.interfaces.idig.IDigBeanDataSource;
import de.zalronix.contex.interfaces.idig.IDigDataSourceListener;
import de.zalronix.contex.interfaces.idig.IErrorConsole;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Crawler {

	private final ManagerServer manager;
	private final IDigIndex index;

	/** the URIs of the documents the last crawl committed, in order */
	public final List<String> committed = new ArrayList<String>();

	/** the URIs of the documents the modifier's close removed from the index in the last crawl */
	public final Set<String> removed = new TreeSet<String>();

	public Crawler(ManagerServer manager, IDigIndex index) {
		this.manager = manager;
		this.index = index;
	}

	/**
	 * One crawl of the namespace: the modifier's init, each data source's collect, then the
	 * modifier's close and closed.
	 */
	public void crawl(final long master, final long namespace) throws Exception {
		committed.clear();
		removed.clear();
		String modifierClass = manager.getDocumentModifier(master, namespace);
		final DocumentModifier modifier = modifierClass == null ? null : (DocumentModifier) Class.forName(modifierClass).newInstance();
		IErrorConsole console = new IErrorConsole() {
		};
		if (modifier != null) {
			modifier.init(master, namespace);
		}
		IDigDataSourceListener listener = new IDigDataSourceListener() {
			private long documentId;

			@Override
			public IDig_document analyzeData(RawDocumentBag bag) {
				IDig_document d = new IDig_document();
				d.setUri(bag.getUri());
				d.setContenttype(bag.getContenttype());
				d.setContent(new String(bag.getBinaryPayload(), StandardCharsets.UTF_8));
				return d;
			}

			@Override
			public void commitDocument(IDig_document document) {
				IDig_document d = modifier == null ? document : modifier.modify(++documentId, document);
				if (d != null) {
					index.commit(master, namespace, d);
					committed.add(d.getUri());
				}
			}
		};
		for (String className : manager.getBeanCrawls(master, namespace)) {
			IDigBeanDataSource source = (IDigBeanDataSource) Class.forName(className).newInstance();
			source.setIDigBeanSurounding(() -> master);
			source.setMainConsole(console);
			source.setDataSourceConsole(console);
			source.collect(listener);
		}
		if (modifier != null) {
			for (IDigIndex.Entry e : index.getEntries(master, namespace)) {
				removed.add(e.document.getUri());
			}
			modifier.close(console);
			for (IDigIndex.Entry e : index.getEntries(master, namespace)) {
				removed.remove(e.document.getUri());
			}
			modifier.closed();
		}
	}
}
