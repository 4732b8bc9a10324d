package io.hops.hopsfs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.hops.hopsfs.stubs.NameNode;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.permission.FsPermission;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.apache.hadoop.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HopsFileSystemTest {

  @ClassRule
  public static TemporaryFolder keys = new TemporaryFolder();
  private static MiniDFSCluster cluster;
  private static URI uri;
  private static FileSystem fs;

  @BeforeClass
  public static void start() throws Exception {
    // Port 0 makes MiniDFSCluster bind a free port, so the URI below must read the port that was
    // actually bound.
    cluster = NameNode.start(0);
    uri = URI.create("hopsfs://localhost:" + cluster.getNameNodePort() + "/");
    fs = FileSystem.get(uri, conf("CN=alice, OU=hops"));
  }

  @AfterClass
  public static void stop() {
    cluster.shutdown();
  }

  // fs.hopsfs.impl comes from the test core-site.xml; the key material, if any, from a new folder.
  private static Configuration conf(String subject) throws Exception {
    // Each call gets its own folder so keystores never collide; with a null subject both files are
    // named but never written.
    File dir = keys.newFolder();
    File keystore = new File(dir, "kstore.jks");
    File password = new File(dir, "cert.key");
    Configuration conf = new Configuration();
    conf.set("hops.ssl.keystore.name", keystore.getPath());
    conf.set("hops.ssl.keystores.passwd.name", password.getPath());
    if (subject != null) {
      KeyMaterial.make(keystore, password, subject);
    }
    return conf;
  }

  private static String read(Path p) throws IOException {
    try (FSDataInputStream in = fs.open(p)) {
      return new String(IOUtils.readFullyToByteArray(in));
    }
  }

  @Test
  public void createdFileIsOwnedByTheCertificatesCn() throws Exception {
    fs.create(new Path("/owned")).close();
    // The expected owner is the CN value of the subject passed to conf in start().
    assertEquals("alice", fs.getFileStatus(new Path("/owned")).getOwner());
  }

  @Test
  public void createReadSeekAndAppend() throws Exception {
    Path p = new Path("/stream.txt");
    try (FSDataOutputStream out = fs.create(p)) {
      out.writeBytes("hello world");
    }
    assertEquals("hello world", read(p));
    try (FSDataInputStream in = fs.open(p)) {
      // In "hello world" index 6 is 'w', so read() returns it and moves the position to 7; the
      // positioned readFully(0, head) then reads "hello" without moving it, so getPos is still 7.
      in.seek(6);
      assertEquals('w', in.read());
      byte[] head = new byte[5];
      in.readFully(0, head);
      assertEquals("hello", new String(head));
      assertEquals(7, in.getPos());
    }
    try (FSDataOutputStream out = fs.append(p)) {
      out.writeBytes("!");
    }
    assertEquals("hello world!", read(p));
  }

  @Test
  public void mkdirsKeepsPermissionAndListingGivesHopsfsPaths() throws Exception {
    Path dir = new Path("/private");
    // 0750 is octal (rwxr-x---); Hadoop's default umask 022 clears no bit of it, so the status can
    // be compared exactly.
    assertTrue(fs.mkdirs(dir, new FsPermission((short) 0750)));
    assertEquals(0750, fs.getFileStatus(dir).getPermission().toShort());
    fs.create(new Path(dir, "a")).close();
    assertEquals(uri.resolve("/private/a"), fs.listStatus(dir)[0].getPath().toUri());
  }

  @Test
  public void renameThenRecursiveDelete() throws Exception {
    fs.create(new Path("/from/f")).close();
    // Renaming the directory moves its child f with it.
    assertTrue(fs.rename(new Path("/from"), new Path("/to")));
    assertTrue(fs.exists(new Path("/to/f")));
    assertFalse(fs.exists(new Path("/from")));
    assertTrue(fs.delete(new Path("/to"), true));
    assertFalse(fs.exists(new Path("/to")));
  }

  @Test
  public void relativePathResolvesAgainstWorkingDirectory() throws Exception {
    // This changes the shared fs for later tests too; the other tests use absolute paths, so they
    // are unaffected.
    fs.setWorkingDirectory(new Path("/work"));
    assertEquals(uri.resolve("/work"), fs.getWorkingDirectory().toUri());
    fs.create(new Path("relative")).close();
    assertTrue(fs.exists(new Path("/work/relative")));
  }

  @Test(expected = IOException.class)
  public void missingKeyMaterialFails() throws Exception {
    // newInstance skips Hadoop's FileSystem cache, so initialization really runs with this
    // configuration instead of returning the shared instance.
    FileSystem.newInstance(uri, conf(null));
  }

  @Test
  public void certificateWithoutCnFails() throws Exception {
    try {
      // This subject parses but has no CN attribute, so initialization fails with the exact
      // message checked below.
      FileSystem.newInstance(uri, conf("OU=hops, O=test"));
      fail();
    } catch (IOException e) {
      assertEquals("Did not manage to extract name from certificate", e.getMessage());
    }
  }
}
