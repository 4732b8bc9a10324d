// Stand-in for the shaded client library: hands every call to Apache Hadoop's HDFS client on
// hdfs://host:port, as the user that the JVM property HOPS_USER_NAME names.
package io.hops.hadoop.shaded.org.apache.hadoop.hdfs;

import io.hops.hadoop.shaded.org.apache.hadoop.conf.Configuration;
import io.hops.hadoop.shaded.org.apache.hadoop.fs.FSDataInputStream;
import io.hops.hadoop.shaded.org.apache.hadoop.fs.FSDataOutputStream;
import io.hops.hadoop.shaded.org.apache.hadoop.fs.FileStatus;
import io.hops.hadoop.shaded.org.apache.hadoop.fs.Path;
import io.hops.hadoop.shaded.org.apache.hadoop.fs.permission.FsPermission;
import io.hops.hadoop.shaded.org.apache.hadoop.util.Progressable;

import java.io.IOException;
import java.net.URI;
import java.security.PrivilegedExceptionAction;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.security.UserGroupInformation;

public class DistributedFileSystem {
  private URI uri;
  private FileSystem hdfs;

  public void initialize(URI name, Configuration conf) throws IOException {
    // Apache Hadoop's DistributedFileSystem.initialize throws an IOException when the URI has no
    // host; this stub makes no such check and builds both URIs from whatever authority is given.
    uri = URI.create(name.getScheme() + "://" + name.getAuthority());
    URI hdfsUri = URI.create("hdfs://" + name.getAuthority());
    UserGroupInformation user = UserGroupInformation.createRemoteUser(System.getProperty("HOPS_USER_NAME"));
    try {
      hdfs = user.doAs((PrivilegedExceptionAction<FileSystem>) () -> FileSystem.newInstance(hdfsUri, conf));
    } catch (InterruptedException e) {
      throw new IOException(e);
    }
  }

  public URI getUri() {
    return uri;
  }

  public FileStatus getFileStatus(Path f) throws IOException {
    return toHops(hdfs.getFileStatus(toHdfs(f)));
  }

  public boolean mkdirs(Path f, FsPermission permission) throws IOException {
    return hdfs.mkdirs(toHdfs(f), permission);
  }

  public Path getWorkingDirectory() {
    return toHops(hdfs.getWorkingDirectory());
  }

  public void setWorkingDirectory(Path dir) {
    hdfs.setWorkingDirectory(toHdfs(dir));
  }

  public FileStatus[] listStatus(Path f) throws IOException {
    org.apache.hadoop.fs.FileStatus[] status = hdfs.listStatus(toHdfs(f));
    FileStatus[] result = new FileStatus[status.length];
    for (int i = 0; i < status.length; i++) {
      result[i] = toHops(status[i]);
    }
    return result;
  }

  public boolean delete(Path f, boolean recursive) throws IOException {
    return hdfs.delete(toHdfs(f), recursive);
  }

  public boolean rename(Path src, Path dst) throws IOException {
    return hdfs.rename(toHdfs(src), toHdfs(dst));
  }

  public FSDataOutputStream append(Path f, int bufferSize, Progressable progress) throws IOException {
    return new FSDataOutputStream(hdfs.append(toHdfs(f), bufferSize, progress));
  }

  public FSDataOutputStream create(Path f, FsPermission permission, boolean overwrite, int bufferSize,
      short replication, long blockSize, Progressable progress) throws IOException {
    return new FSDataOutputStream(hdfs.create(toHdfs(f), permission, overwrite, bufferSize, replication,
        blockSize, progress));
  }

  public FSDataInputStream open(Path f, int bufferSize) throws IOException {
    return new FSDataInputStream(hdfs.open(toHdfs(f), bufferSize));
  }

  // A path going in keeps only its path part; one coming out is qualified with the hopsfs URI.
  private org.apache.hadoop.fs.Path toHdfs(Path p) {
    return new org.apache.hadoop.fs.Path(p.toUri().getPath());
  }

  private Path toHops(org.apache.hadoop.fs.Path p) {
    return new Path(uri.getScheme(), uri.getAuthority(), p.toUri().getPath());
  }

  private FileStatus toHops(org.apache.hadoop.fs.FileStatus status) throws IOException {
    status.setPath(toHops(status.getPath()));
    if (status.isSymlink()) {
      status.setSymlink(toHops(status.getSymlink()));
    }
    return new FileStatus(status);
  }
}
