// Stand-in for the shaded client library: Apache Hadoop's FsPermission.
package io.hops.hadoop.shaded.org.apache.hadoop.fs.permission;

public class FsPermission extends org.apache.hadoop.fs.permission.FsPermission {
  public FsPermission(short mode) {
    super(mode);
  }
}
