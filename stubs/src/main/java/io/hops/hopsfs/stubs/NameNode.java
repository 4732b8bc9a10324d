// Stand-in for the namenode behind hopsfs://: Apache Hadoop's MiniDFSCluster with one datanode.
package io.hops.hopsfs.stubs;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdfs.MiniDFSCluster;

public class NameNode {
  public static void main(String[] args) throws Exception {
    MiniDFSCluster cluster = start(args.length > 0 ? Integer.parseInt(args[0]) : 32171);
    System.out.println("Namenode ready at " + cluster.getURI());
    Thread.currentThread().join();
  }

  // Namenode RPC on localhost at the port, permission checks off, data under target/.
  public static MiniDFSCluster start(int port) throws Exception {
    Configuration conf = new Configuration();
    conf.setBoolean("dfs.permissions.enabled", false);
    conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, "target/namenode-" + port);
    return new MiniDFSCluster.Builder(conf).numDataNodes(1).nameNodePort(port).build();
  }
}
