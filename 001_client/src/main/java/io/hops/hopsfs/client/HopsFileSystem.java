/*
 * Adapts Hadoop's FileSystem API onto a shaded DistributedFileSystem delegate. initialize copies
 * every configuration entry into a shaded Configuration, takes a user name from the certificate CN
 * in a JKS keystore and publishes it as a JVM system property, then creates and initializes the
 * delegate. The file operations convert Hadoop paths, permissions and progress callbacks into
 * shaded types, call the delegate, and convert the statuses and streams they get back. initialize
 * must run first, because dfs stays null until then and every delegating call would throw
 * NullPointerException.
 */
package io.hops.hopsfs.client;

import io.hops.hadoop.shaded.io.hops.security.HopsUtil;
import io.hops.hadoop.shaded.org.apache.hadoop.hdfs.DistributedFileSystem;
import io.hops.hadoop.shaded.org.apache.hadoop.util.envVars.EnvironmentVariablesFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.permission.FsPermission;
import org.apache.hadoop.util.Progressable;

/**
 * HopsFileSystem is a proxy for the shaded DistributedFileSystem
 * that calls initialize() with the right arguments, and then
 * delegates calls to the delegate.
 */
public class HopsFileSystem extends FileSystem {

  /**
   * Returned by getScheme. It is independent of the URI that the delegate reports.
   */
  private static final String HOPSFS_URI_SCHEME = "hopsfs";
  /**
   * Package-private delegate that receives every file operation. It is assigned once per
   * initialize call.
   */
  DistributedFileSystem dfs;
  
  
  @Override
  public void initialize(URI uri, Configuration conf) throws IOException {
    // Base-class setup runs with the original, unshaded configuration before the copy is built.
    super.initialize(uri, conf);
    io.hops.hadoop.shaded.org.apache.hadoop.conf.Configuration hopsConf = 
        new io.hops.hadoop.shaded.org.apache.hadoop.conf.Configuration();
    // Copies each key and value as a plain string, so the delegate sees the same settings under
    // the same names.
    Iterator<Map.Entry<String, String>> it = conf.iterator();
    while(it.hasNext()) {
      Map.Entry<String, String> entry = it.next();
      hopsConf.set(entry.getKey(), entry.getValue());
    }

    // JVM-wide property, set before the delegate is initialized below. Several instances in
    // one JVM overwrite each other, so the last one to initialize wins.
    System.setProperty("HOPS_USER_NAME", getHopsUserName(hopsConf));
    
    dfs = new DistributedFileSystem();
    dfs.initialize(uri, hopsConf);
  }

  /**
   * Extract user name from crypto material
   */
  private String getHopsUserName(io.hops.hadoop.shaded.org.apache.hadoop.conf.Configuration conf) throws IOException {
    // The defaults are relative names, so they resolve against the process working directory.
    String configuredKeystorePath = conf.get("hops.ssl.keystore.name",
        "k_certificate");
    String configuredPasswordPath = conf.get("hops.ssl.keystores.passwd.name",
        "material_passwd");
  
    File localizedKeystore = new File(configuredKeystorePath);
    File localizedPassword = new File(configuredPasswordPath);
  
    // If crypto material does not exist, check the current working directory
    if (!localizedKeystore.exists() || !localizedPassword.exists()) {
      String keystoreName = Paths.get(configuredKeystorePath).getFileName().toString();
      String passwordName = Paths.get(configuredPasswordPath).getFileName().toString();
    
      localizedKeystore = new File(keystoreName);
      // Whichever branch does not throw reassigns this. Only the keystore's existence decides the
      // branch; a missing password file surfaces later, when it is read.
      localizedPassword = null;
      if (localizedKeystore.exists()) {
        localizedPassword = new File(passwordName);
      } else {
        // Last fallback is the PWD environment variable.
        String pwd = EnvironmentVariablesFactory.getInstance().getEnv("PWD");
        if (pwd != null) {
          Path localizedKeystorePath = Paths.get(pwd, keystoreName);
          if (!localizedKeystorePath.toFile().exists()) {
            LOG.error("No crypto material found in PWD");
            throw new IOException("No crypto material found in PWD");
          }
        
          localizedKeystore = localizedKeystorePath.toFile();
          localizedPassword = Paths.get(pwd, passwordName).toFile();
        } else {
          throw new IOException("No crypto material found and PWD is not set");
        }
      }
    }
  
    // The loaded keystore is scanned alias by alias. The first certificate whose subject yields a
    // non-null CN supplies the returned name.
    try {
      String password = HopsUtil.readCryptoMaterialPassword(localizedPassword);
      KeyStore keyStore = KeyStore.getInstance("JKS");
      try (FileInputStream fis = new FileInputStream(localizedKeystore)) {
        keyStore.load(fis, password.toCharArray());
      }
    
      Enumeration<String> aliases = keyStore.aliases();
      while (aliases.hasMoreElements()) {
        String alias = aliases.nextElement();
        // Every entry read here is cast to X509Certificate.
        X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
        String name = HopsUtil.extractCNFromSubject(cert.getSubjectDN().getName());
        if (name != null) {
          return name;
        }
      }
    } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException ex) {
      throw new IOException(ex);
    }
    
    // Reached when the keystore has no aliases or none of its certificates yields a CN.
    throw new IOException("Did not manage to extract name from certificate");
  }
  
  @Override
  public FileStatus getFileStatus(org.apache.hadoop.fs.Path f)
      throws IOException {
    return toFileStatus(dfs.getFileStatus(toHopsPath(f)));
  }
  
  @Override
  public boolean mkdirs(org.apache.hadoop.fs.Path f, FsPermission permission)
      throws IOException {
    return dfs.mkdirs(toHopsPath(f), toHopsPermission(permission));
  }
  
  @Override
  public org.apache.hadoop.fs.Path getWorkingDirectory() {
    return toPath(dfs.getWorkingDirectory());
  }

  public void setWorkingDirectory(org.apache.hadoop.fs.Path new_dir) {
    dfs.setWorkingDirectory(toHopsPath(new_dir));
  }
  
  @Override
  public FileStatus[] listStatus(org.apache.hadoop.fs.Path p)
      throws FileNotFoundException, IOException {
    // Each entry is converted one by one. An empty listing gives an empty array.
    io.hops.hadoop.shaded.org.apache.hadoop.fs.FileStatus[] status = dfs.listStatus(toHopsPath(p));
    FileStatus[] result = new FileStatus[status.length];
    for (int i = 0; i < status.length; i++) {
      result[i] = toFileStatus(status[i]);
    }
    return result;
  }
  
  @Override
  public boolean delete(org.apache.hadoop.fs.Path f, boolean recursive)
      throws IOException {
    return dfs.delete(toHopsPath(f), recursive);
  }
  
  @Override
  public boolean rename(org.apache.hadoop.fs.Path src, org.apache.hadoop.fs.Path dst)
      throws IOException {
    return dfs.rename(toHopsPath(src), toHopsPath(dst));
  }
  
  @Override
  public FSDataOutputStream append(org.apache.hadoop.fs.Path f, int bufferSize,
      Progressable progress) throws IOException {
    io.hops.hadoop.shaded.org.apache.hadoop.fs.FSDataOutputStream out = dfs.append(toHopsPath(f), bufferSize,
        toHopsProgressable(progress));
    // Passing null statistics means bytes written through this stream are not counted in this file
    // system's statistics.
    return new FSDataOutputStream(out, null);
  }

  
  @Override
  public FSDataOutputStream create(org.apache.hadoop.fs.Path f, FsPermission permission,
      boolean overwrite, int bufferSize, short replication, long blockSize,
      Progressable progress) throws IOException {
    io.hops.hadoop.shaded.org.apache.hadoop.fs.FSDataOutputStream out = dfs.create(toHopsPath(f), toHopsPermission(permission),
        overwrite, bufferSize, replication, blockSize, toHopsProgressable(progress));
    // Same wrapping as append, so created files are not counted in statistics either.
    return new FSDataOutputStream(out, null);
  }
  
  
  @Override
  public FSDataInputStream open(org.apache.hadoop.fs.Path f, int bufferSize)
      throws IOException {
    io.hops.hadoop.shaded.org.apache.hadoop.fs.FSDataInputStream in = dfs.open(toHopsPath(f), bufferSize);
    // FSDataInputStream rejects streams that are not Seekable and PositionedReadable. The adapter
    // must therefore provide both over the shaded stream.
    return new FSDataInputStream(new HopsFSInputStream(in));
  }
  
  @Override
  public URI getUri() {
    // Returns whatever URI the delegate settled on during initialize.
    return dfs.getUri();
  }
  
  private FileStatus toFileStatus(io.hops.hadoop.shaded.org.apache.hadoop.fs.FileStatus status)
      throws IOException {
    // Permission bits move through their short encoding. For example, rwxr-xr-x becomes 0755 and
    // is rebuilt unchanged on the Hadoop side.
    FsPermission permission = new FsPermission(status.getPermission().toShort());
    // Only symlink statuses carry a link target. Other statuses pass null.
    org.apache.hadoop.fs.Path symLink = status.isSymlink() ? toPath(status.getSymlink()) : null;
    org.apache.hadoop.fs.Path path = toPath(status.getPath());
    return new FileStatus(status.getLen(), status.isDirectory(), status.getReplication(),
        status.getBlockSize(), status.getModificationTime(), status.getAccessTime(),
        permission, status.getOwner(), status.getGroup(), symLink, path);
  }
  
  private org.apache.hadoop.fs.Path toPath(io.hops.hadoop.shaded.org.apache.hadoop.fs.Path p) {
    // Converts through the URI, which keeps the scheme, authority and path. A null path stays
    // null.
    return p == null ? null : new org.apache.hadoop.fs.Path(p.toUri());
  }
  
  private io.hops.hadoop.shaded.org.apache.hadoop.fs.Path toHopsPath(org.apache.hadoop.fs.Path p) {
    // Inverse of toPath, also by URI. A null path stays null for the delegate.
    return p == null ? null : new io.hops.hadoop.shaded.org.apache.hadoop.fs.Path(p.toUri());
  }
  
  private io.hops.hadoop.shaded.org.apache.hadoop.fs.permission.FsPermission toHopsPermission(FsPermission p) {
    // A null permission is passed through as null instead of being replaced with a default.
    return p == null ? null : new io.hops.hadoop.shaded.org.apache.hadoop.fs.permission.FsPermission(p.toShort());
  }
  
  private io.hops.hadoop.shaded.org.apache.hadoop.util.Progressable toHopsProgressable(final Progressable progress) {
    // Each progress call from the delegate is forwarded to the caller's callback. A null callback
    // stays null.
    return progress == null ? null : new io.hops.hadoop.shaded.org.apache.hadoop.util.Progressable() {
      @Override
      public void progress() {
        progress.progress();
      }
    };
  }

  @Override
  public String getScheme() {
    // A fixed scheme string that does not depend on configuration or on the delegate.
    return HOPSFS_URI_SCHEME;
  }
}
