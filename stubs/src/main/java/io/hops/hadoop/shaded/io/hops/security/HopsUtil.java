// Stand-in for the shaded client library: reads key material's password and a subject's CN.
package io.hops.hadoop.shaded.io.hops.security;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class HopsUtil {
  public static String readCryptoMaterialPassword(File passwordFile) throws IOException {
    if (!passwordFile.isFile()) {
      throw new IOException("No password file: " + passwordFile);
    }
    return new String(Files.readAllBytes(passwordFile.toPath()), StandardCharsets.UTF_8).trim();
  }

  // The CN value of an X.500 subject, or null where it has none.
  public static String extractCNFromSubject(String subject) {
    try {
      for (Rdn rdn : new LdapName(subject).getRdns()) {
        if (rdn.getType().equalsIgnoreCase("CN")) {
          return rdn.getValue().toString();
        }
      }
    } catch (InvalidNameException e) {
      // Not a subject: no CN.
    }
    return null;
  }
}
