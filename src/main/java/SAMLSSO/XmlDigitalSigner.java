package SAMLSSO;

import com.crushftp.client.Common;
import com.crushftp.utils.xmldsig.XmlDsig;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Signs XML elements using XML digital signature (XMLDSIG)
 */
public class XmlDigitalSigner {

	/**
	 * Signs a SAML request node using the specified private key
	 * 
	 * @param samlRequest
	 *            SAML request to sign
	 * @param publicKey
	 *            the public key
	 * @param privateKey
	 *            the private key
	 * @throws Exception
	 *             if the signature fails.
	 */
	public static String signXML(final String samlRequest,
			PublicKey publicKey, PrivateKey privateKey,
			String canonicalization_method, String sign_method,
			String digest_method) throws Exception {
		// The check is case-insensitive, so "<!entity" is rejected too, and null is rejected
		// before parsing is attempted.
		if (samlRequest == null
				|| samlRequest.toUpperCase().indexOf("<!ENTITY") >= 0) {
			throw new Exception(
					"SAML request not signed: it is empty or declares an entity.");
		}

		final DocumentBuilderFactory dbf = Common
				.getDocumentBuilderFactory();
		// getElementsByTagNameNS matches nothing in a document parsed without namespace awareness,
		// so without this line the Signature would never be placed before NameIDPolicy.
		dbf.setNamespaceAware(true);
		final Document doc = dbf.newDocumentBuilder().parse(
				new ByteArrayInputStream(samlRequest.getBytes("UTF8")));
		final Element rootSignedElement = doc.getDocumentElement();

		// The Signature element goes before the last NameIDPolicy element, if any
		Node insertBeforeNode = null;
		final NodeList nameIdPolicyList = rootSignedElement
				.getElementsByTagNameNS(SAML_PROTOCOL_NS, "NameIDPolicy");
		if (nameIdPolicyList.getLength() > 0) {
			// The list is in document order and includes nested descendants, so this picks the
			// last NameIDPolicy anywhere under the root.
			insertBeforeNode = nameIdPolicyList.item(nameIdPolicyList
					.getLength() - 1);
		}

		XmlDsig.signEnveloped(rootSignedElement, privateKey, null,
				publicKey, canonicalization_method, sign_method,
				digest_method, insertBeforeNode, null);
		// The signed document is serialized only after signing, so nothing changes the signed
		// content afterwards.
		return toXml(doc);
	}

	/**
	 * Generates the XML file from the Document element
	 * 
	 * @param doc
	 *            the Document XML element included in the SAML request
	 * @return XML string with UTF-8 encoding
	 * @throws Exception
	 *             if Transformer.transform fails.
	 */
	private static String toXml(Document doc) throws Exception {
		doc.setXmlStandalone(true);

		final TransformerFactory tf = TransformerFactory.newInstance();
		tf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing",
				true);
		final Transformer t = tf.newTransformer();
		// The result is a String, so this setting only affects the encoding named in the XML
		// declaration.
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

		final StringWriter out = new StringWriter();

		t.transform(new DOMSource(doc), new StreamResult(out));

		return out.toString();
	}

	private static final String SAML_PROTOCOL_NS = "urn:oasis:names:tc:SAML:2.0:protocol";
}
