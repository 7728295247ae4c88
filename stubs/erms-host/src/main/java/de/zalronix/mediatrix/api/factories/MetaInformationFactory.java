/*
 * Stand-in for the ERMS host's factory of meta information, which is not available here. A meta
 * information's binary content is the Java serialization of its content (for type "tagmatch" a
 * TagMatch tree).
 */
package de.zalronix.mediatrix.api.factories;

import de.zalronix.mediatrix.data.metainformation.MetaInformationInt;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class MetaInformationFactory {

	public static MetaInformationInt createMetaInformation(String type) {
		return new MetaInformationInt() {
			private byte[] content;

			@Override
			public void setBinaryContent(byte[] content) {
				this.content = content;
			}

			@Override
			public Object getContent() throws Exception {
				try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(content))) {
					return in.readObject();
				}
			}
		};
	}
}
