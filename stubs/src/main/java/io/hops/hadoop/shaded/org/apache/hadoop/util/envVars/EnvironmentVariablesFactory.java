// Stand-in for the shaded client library: reads the process environment.
package io.hops.hadoop.shaded.org.apache.hadoop.util.envVars;

public class EnvironmentVariablesFactory {
  public static EnvironmentVariablesFactory getInstance() {
    return new EnvironmentVariablesFactory();
  }

  public String getEnv(String name) {
    return System.getenv(name);
  }
}
