/*
 * End-to-end test that starts the namenode stub on fixed port 32171, writes key material for
 * CN=test__meb10000 into the working directory and puts a README.md under the training-dataset
 * folder. It then runs App.main with Spark in local mode and checks that the first part file under
 * write_example holds exactly three lines.
 */
package org.example;

import static org.junit.Assert.assertEquals;

import io.hops.hopsfs.client.KeyMaterial;
import io.hops.hopsfs.stubs.NameNode;

import java.io.File;
import java.net.URI;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.apache.hadoop.io.IOUtils;
import org.junit.Test;

public class AppTest {

    @Test
    public void readsReadmeAndWritesThreeLines() throws Exception {
        // The port must match the one in the hopsfs URI below.
        MiniDFSCluster cluster = NameNode.start(32171);
        // App's key material folder is absent, so the client takes it from the working directory.
        File keystore = new File("test__meb10000__kstore.jks");
        File password = new File("test__meb10000__cert.key");
        // The key files sit in the working directory, so they are removed when the JVM exits.
        keystore.deleteOnExit();
        password.deleteOnExit();
        KeyMaterial.make(keystore, password, "CN=test__meb10000");
        Configuration conf = new Configuration();
        conf.set("hops.ssl.keystore.name", keystore.getName());
        conf.set("hops.ssl.keystores.passwd.name", password.getName());
        FileSystem fs = FileSystem.get(URI.create("hopsfs://localhost:32171/"), conf);
        Path dir = new Path("/Projects/test/test_Training_Datasets");
        try (FSDataOutputStream out = fs.create(new Path(dir, "README.md"))) {
            out.writeBytes("# Test\n");
        }

        // Spark copies spark.* system properties into its configuration, so they must be set
        // before App.main; local[1] runs on one thread in this JVM.
        System.setProperty("spark.master", "local[1]");
        System.setProperty("spark.driver.host", "localhost");
        System.setProperty("spark.ui.enabled", "false");
        System.setProperty("namenode", "localhost");
        App.main(new String[0]);

        // The glob matches files named part-*; only the first match is read.
        Path part = fs.globStatus(new Path(dir, "write_example/part-*"))[0].getPath();
        try (FSDataInputStream in = fs.open(part)) {
            assertEquals("first line\nsecond line\nthird line\n", new String(IOUtils.readFullyToByteArray(in)));
        }
        cluster.shutdown();
    }
}
