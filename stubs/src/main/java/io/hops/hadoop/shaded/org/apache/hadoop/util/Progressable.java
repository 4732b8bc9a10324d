// Stand-in for the shaded client library: Apache Hadoop's Progressable.
package io.hops.hadoop.shaded.org.apache.hadoop.util;

public interface Progressable extends org.apache.hadoop.util.Progressable {
}
