// Stand-in for the shaded client library: Apache Hadoop's FileStatus, with shaded paths.
package io.hops.hadoop.shaded.org.apache.hadoop.fs;

import java.io.IOException;

public class FileStatus extends org.apache.hadoop.fs.FileStatus {
  public FileStatus(org.apache.hadoop.fs.FileStatus other) throws IOException {
    super(other);
  }

  @Override
  public Path getPath() {
    return new Path(super.getPath().toUri());
  }

  @Override
  public Path getSymlink() throws IOException {
    return new Path(super.getSymlink().toUri());
  }
}
