// Stand-in for the shaded client library: Apache Hadoop's Configuration.
package io.hops.hadoop.shaded.org.apache.hadoop.conf;

public class Configuration extends org.apache.hadoop.conf.Configuration {
}
