package io.hops.hopsfs.client;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

public class KeyMaterial {
  // A JKS keystore made by the JDK's keytool, with one key pair for the subject, and its password file.
  public static void make(File keystore, File password, String subject) throws Exception {
    Files.write(password.toPath(), "secret123\n".getBytes());
    assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-keyalg", "RSA", "-alias", "key", "-dname", subject, "-storetype", "JKS", "-keystore",
        keystore.getPath(), "-storepass", "secret123", "-keypass", "secret123").inheritIO().start().waitFor());
  }
}
