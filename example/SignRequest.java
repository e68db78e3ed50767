import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.xml.crypto.dsig.*;

import SAMLSSO.XmlDigitalSigner;

/** Prints the SAML request in the file named, signed with new RSA keys */
public class SignRequest {

	public static void main(String[] args) throws Exception {
		// The key pair is new on each run, so each printed output is signed with a different key.
		final KeyPair keys = KeyPairGenerator.getInstance("RSA")
				.generateKeyPair();
		// args[0] names the request file, which is read as UTF-8.
		System.out.println(XmlDigitalSigner.signXML(
				new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"),
				keys.getPublic(), keys.getPrivate(),
				CanonicalizationMethod.EXCLUSIVE, SignatureMethod.RSA_SHA256,
				DigestMethod.SHA256));
	}
}
