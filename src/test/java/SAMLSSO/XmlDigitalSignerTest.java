/*
 * Tests XmlDigitalSigner.signXML on a small SAML AuthnRequest, using a fresh RSA key pair for each
 * test instance. A helper signs the request, reparses the output and returns the Signature
 * element. The tests check where the Signature lands, that it validates with the public key and
 * fails after an edit, and that null or entity-declaring input is refused.
 */
package SAMLSSO;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.security.*;

import javax.xml.crypto.dsig.*;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.*;

public class XmlDigitalSignerTest {

	private static final String REQUEST = "<p:AuthnRequest xmlns:p="
			+ "\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"a\"><I>sp</I>"
			+ "<p:NameIDPolicy/></p:AuthnRequest>";

	private final KeyPair keys;

	public XmlDigitalSignerTest() throws Exception {
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	private Node sign(String request) throws Exception {
		final String signed = XmlDigitalSigner.signXML(request,
				keys.getPublic(), keys.getPrivate(),
				CanonicalizationMethod.EXCLUSIVE, SignatureMethod.RSA_SHA256,
				DigestMethod.SHA256);
		final DocumentBuilderFactory dbf = DocumentBuilderFactory
				.newInstance();
		dbf.setNamespaceAware(true);
		final Document doc = dbf.newDocumentBuilder().parse(
				new ByteArrayInputStream(signed.getBytes("UTF-8")));
		// The Reference points at #a, and marking ID as an ID attribute lets validation resolve it
		// in the reparsed document.
		doc.getDocumentElement().setIdAttributeNS(null, "ID", true);
		return doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature")
				.item(0);
	}

	@Test
	public void signsBeforeNameIDPolicyOrLast() throws Exception {
		// With no NameIDPolicy the Signature is appended, so it has no next sibling.
		assertNull(sign(REQUEST.replace("<p:NameIDPolicy/>", ""))
				.getNextSibling());
		final Node signature = sign(REQUEST);
		assertEquals("p:NameIDPolicy", signature.getNextSibling()
				.getNodeName());
		final XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		final DOMValidateContext context = new DOMValidateContext(
				keys.getPublic(), signature);
		assertTrue(fac.unmarshalXMLSignature(context).validate(context));
		signature.getPreviousSibling().setTextContent("other");
		assertFalse(fac.unmarshalXMLSignature(context).validate(context));
	}

	@Test
	public void rejectsNullAndEntity() throws Exception {
		for (String request : new String[] { null,
				"<!DOCTYPE a [<!entity e \"x\">]><a/>" }) {
			try {
				sign(request);
				fail();
			} catch (Exception e) {
				// Null input and a DTD entity declaration must both give this same message.
				assertEquals("SAML request not signed: it is empty or"
						+ " declares an entity.", e.getMessage());
			}
		}
	}
}
