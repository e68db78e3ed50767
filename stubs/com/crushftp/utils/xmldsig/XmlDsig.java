// Stand-in for the host program's XmlDsig: the one call SAMLSSO makes, on the JDK's API.
package com.crushftp.utils.xmldsig;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlDsig {

	/**
	 * Signs an element, referred to by its ID, with an enveloped signature
	 * 
	 * @param certificate
	 *            put in KeyInfo, if not null, instead of the public key
	 * @param insertBeforeNode
	 *            the node the Signature goes before, or null to append it
	 * @param signatureId
	 *            the Signature's Id, or null
	 * @throws Exception
	 *             if the signature fails.
	 */
	public static void signEnveloped(Element element, PrivateKey privateKey,
			X509Certificate certificate, PublicKey publicKey,
			String canonicalization_method, String sign_method,
			String digest_method, Node insertBeforeNode, String signatureId)
			throws Exception {
		final XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		final KeyInfoFactory kif = fac.getKeyInfoFactory();
		element.setIdAttributeNS(null, "ID", true);
		final Reference ref = fac.newReference(
				"#" + element.getAttribute("ID"),
				fac.newDigestMethod(digest_method, null),
				Arrays.asList(fac.newTransform(Transform.ENVELOPED,
						(TransformParameterSpec) null), fac.newTransform(
						canonicalization_method, (TransformParameterSpec) null)),
				null, null);
		final SignedInfo si = fac.newSignedInfo(fac
				.newCanonicalizationMethod(canonicalization_method,
						(C14NMethodParameterSpec) null), fac
				.newSignatureMethod(sign_method, null), Collections
				.singletonList(ref));
		final XMLStructure key = certificate == null ? kif
				.newKeyValue(publicKey) : kif.newX509Data(Collections
				.singletonList(certificate));
		final DOMSignContext dsc = new DOMSignContext(privateKey,
				insertBeforeNode == null ? element : insertBeforeNode
						.getParentNode());
		dsc.setNextSibling(insertBeforeNode);
		fac.newXMLSignature(si,
				kif.newKeyInfo(Collections.singletonList(key)), null,
				signatureId, null).sign(dsc);
	}
}
