package de.zalronix.contex.impl.document;

import de.zalronix.contex.interfaces.document.CDocument;
import de.zalronix.contex.interfaces.extag.TagMatch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the tags found in a document. Stored as bytes (e.g. as the content of an ERMS meta
 * information of type "DocumentContainer"): the Java serialization of the container.
 */
public class CDocumentContainer<T extends CDocument> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Must hold only serializable TagMatch implementations such as TagMatchNode. Otherwise
	 * writeObject fails with NotSerializableException.
	 */
	private final ArrayList<TagMatch> tags = new ArrayList<TagMatch>();

	/**
	 * @return the tags of the container; changes to the list change the container
	 */
	public List<TagMatch> getTags() {
		return tags;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(this);
		// close flushes the object stream's buffered data into bytes before toByteArray reads
		// them.
		out.close();
		return bytes.toByteArray();
	}

	@SuppressWarnings("unchecked")
	public static <T extends CDocument> CDocumentContainer<T> deserialize(byte[] data) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			// T is erased, so this cast checks only the raw container type. It does not check the
			// document type.
			return (CDocumentContainer<T>) in.readObject();
		} finally {
			in.close();
		}
	}
}
