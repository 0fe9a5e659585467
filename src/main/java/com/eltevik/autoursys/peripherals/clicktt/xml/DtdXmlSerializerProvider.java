package com.eltevik.autoursys.peripherals.clicktt.xml;

import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.ser.DefaultSerializerProvider;
import com.fasterxml.jackson.databind.ser.SerializerFactory;
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator;
import com.fasterxml.jackson.dataformat.xml.ser.XmlSerializerProvider;

import java.io.IOException;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.codehaus.stax2.XMLStreamWriter2;

/**
 * Serializer provider that writes a DOCTYPE line after the XML declaration and before the root
 * element, e.g. {@code <!DOCTYPE tournament SYSTEM "...">}. Jackson makes a new provider per write
 * through createInstance, so every copy keeps the DOCTYPE text.
 */
public class DtdXmlSerializerProvider extends XmlSerializerProvider {

	private static final long serialVersionUID = 1L;

	private final String dtd;

	/**
	 * @param src the mapper's provider to take the configuration from
	 * @param config serialization configuration of the mapper
	 * @param factory serializer factory of the mapper
	 * @param dtd the complete DOCTYPE declaration, written as it is
	 */
	public DtdXmlSerializerProvider(final XmlSerializerProvider src, final SerializationConfig config, final SerializerFactory factory, final String dtd) {
		super(src, config, factory);
		this.dtd = dtd;
	}

	@Override
	public DefaultSerializerProvider createInstance(final SerializationConfig config, final SerializerFactory factory) {
		// Passing the dtd on keeps it. Without this override the copies Jackson makes per write
		// would be plain providers and would write no DOCTYPE.
		return new DtdXmlSerializerProvider(this, config, factory, dtd);
	}

	/**
	 * Called once per written root value. The parent writes the XML declaration (if enabled) when
	 * it initializes the generator, so the DOCTYPE follows it, each on its own line.
	 */
	@Override
	protected void _initWithRootName(final ToXmlGenerator xgen, final QName rootName) throws IOException {
		super._initWithRootName(xgen, rootName);
		// A null or blank DOCTYPE writes nothing extra, and the output is then the same as the
		// parent's.
		if (dtd == null || dtd.isBlank()) {
			return;
		}
		XMLStreamWriter writer = xgen.getStaxWriter();
		try {
			// Only a Stax2 writer can add the line breaks. With other writers the DOCTYPE is
			// written with no breaks around it.
			if (writer instanceof XMLStreamWriter2 writer2) {
				writer2.writeSpace("\n");
				writer.writeDTD(dtd);
				writer2.writeSpace("\n");
			} else {
				writer.writeDTD(dtd);
			}
		} catch (XMLStreamException e) {
			// Wrapped because the Jackson write path only passes on IOException.
			throw new IOException("Could not write DOCTYPE", e);
		}
	}
}
