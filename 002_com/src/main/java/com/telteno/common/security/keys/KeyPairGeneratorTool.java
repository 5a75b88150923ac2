/*
 * Command-line tool that creates a new management key pair through ManagementKeysGeneratorImpl,
 * writes the encoded public key to one file, and writes the private key to another, encrypted
 * under a passphrase. main checks the argument count and takes the passphrase from the third
 * argument or generates a random one. It then calls generate and prints the passphrase, which is
 * needed later to decrypt the private key file.
 */
package com.telteno.common.security.keys;

import NortaZo.TelteNo.Administrator.EncryptedPrivateKey;

import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.ClassExtensionsKt;
import com.telteno.common.security.SecurityUtils;
import com.telteno.commons.java.util.version.Build;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;

import org.apache.commons.lang3.RandomStringUtils;

public class KeyPairGeneratorTool {
	
	public static void main(String[] args) throws IOException {
		// Only exactly 2 or 3 arguments are accepted; with 1 or 4, usage is printed and the
		// process exits with status 1.
		if (args.length < 2 || args.length > 3) {
			printUsage();
			System.exit(1);
		}

		String passphrase;
        if (args.length == 2) {
            // With two arguments, such as "a.pub a.prv", a 20-character alphanumeric passphrase is
            // made; it is shown only in the final output line.
            passphrase = RandomStringUtils.randomAlphanumeric(20);
        } else {
        	passphrase = args[2];
        }
		// Both paths are resolved against the working directory before any file is written.
		generate(new File(args[0]).getAbsoluteFile(), new File(args[1]).getAbsoluteFile(), passphrase);
		System.out.println("Key-pair has been successfully generated and written to files.");
		System.out.println("Passphrase: " + passphrase);
	}

	public static void generate(File publicKeyFile, File privateKeyFile, String passphrase) throws IOException {
    	ManagementKeysGenerator generator = new ManagementKeysGeneratorImpl();
    	KeyPair keyPair = generator.generateKeyPair();
    	IOUtils.writeToFile(SecurityUtils.getEncoded(keyPair.getPublic()), publicKeyFile);
    	// Loading this file later needs the same passphrase characters.
    	EncryptedPrivateKey.storeEncryptedPrivateKey(keyPair.getPrivate(), passphrase.toCharArray(), privateKeyFile);
	}
	
	private static void printUsage() {
		System.out.println("Management key-pair generation tool " + Build.buildOf(ClassExtensionsKt.thisClass()));
		System.out.println("This tool creates key-pairs suitable for PM and PSB.");
		System.out.println("Usage:");
		System.out.println("      <public-key-file> <private-key-file> [<passphrase>]");
		System.out.println("If <passphrase> is omitted, a random one is generated and printed to standard output.");
	}

}
