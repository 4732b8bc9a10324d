/*
 * Connects Spark to a HopsFS cluster over TLS, using per-project keystore and truststore files
 * from a local directory. It then reads a README text file from the project's training datasets
 * folder and prints it, writes three fixed lines back as text, and stops the session. The namenode
 * host comes from the "namenode" system property. All settings must be in place before the session
 * is built.
 */
package org.example;

import java.util.Arrays;

import org.apache.spark.SparkConf;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Encoders;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SaveMode;
import org.apache.spark.sql.SparkSession;

public class App {
    public static void main(String[] args) {
        test2();
    }

    public static void test2(){
        SparkConf config = new SparkConf();
        String location = "/home/almalinux/datalake/";
        // Overridable with -Dnamenode=host, otherwise the default host is used.
        String namenode = System.getProperty("namenode", "10.1.2.20");
        String project = "test";
        config.set("spark.hadoop.fs.hopsfs.impl", "io.hops.hopsfs.client.HopsFileSystem");
        config.set("spark.hadoop.hops.ipc.server.ssl.enabled", "true");
        config.set("spark.hadoop.hops.ssl.hostname.verifier", "ALLOW_ALL");
        config.set("spark.hadoop.hops.rpc.socket.factory.class.default", "io.hops.hadoop.shaded.org.apache.hadoop.net.HopsSSLSocketFactory");
        config.set("spark.hadoop.client.rpc.ssl.enabled.protocol", "TLSv1.2");
        config.set("spark.hadoop.hops.ssl.keystore.alias", project + "__meb10000");
        // Paths are plain concatenation, so with project "test" the keystore becomes
        // /home/almalinux/datalake/test__meb10000__kstore.jks.
        config.set("spark.hadoop.hops.ssl.keystores.passwd.name", location + project + "__meb10000__cert.key");
        config.set("spark.hadoop.hops.ssl.keystore.name", location + project + "__meb10000__kstore.jks");
        config.set("spark.hadoop.hops.ssl.trustore.name", location + project + "__meb10000__tstore.jks");

        // Set before the session and its filesystem client are created, so the client can see it
        // when it resolves the user.
        System.setProperty("HADOOP_USER_NAME", project + "__meb10000");

        // getOrCreate returns any already running session, which may not apply the settings above.
        SparkSession spark = SparkSession.builder()
                .config(config)
                .appName("Read File from HDFS and Start Cluster")
                .getOrCreate();

        String hdfsBasePath = "hopsfs://" + namenode + ":32171/Projects/" + project + "/" + project + "_Training_Datasets";
        String hdfsFilePath = hdfsBasePath + "/README.md";

        System.out.println("------> Start reading the file!");

        // textFile yields one string row per line in a column named value; show prints at most 20
        // rows.
        Dataset<Row> data = spark.read().textFile(hdfsFilePath).toDF();
        System.out.println("------> File read done!");
        data.show();

        System.out.println("------> Starting file write test!");
        Dataset<String> lines = spark.createDataset(
                Arrays.asList("first line", "second line", "third line"),
                Encoders.STRING()
        );

        // single text file and just use one file name
        String outDirText = hdfsBasePath + "/write_example";
        // One partition gives a single part file inside the directory, and Overwrite replaces any
        // earlier output there.
        lines.coalesce(1).write().mode(SaveMode.Overwrite).text(outDirText);
        System.out.println("------> All done, proceeding to shutdown!");
        spark.stop();
    }
}
