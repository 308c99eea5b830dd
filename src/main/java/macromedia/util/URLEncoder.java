/*
 * Delegates to the JDK encoder with UTF-8, so spaces become + rather than %20.
 */
package macromedia.util;

import java.nio.charset.StandardCharsets;

/**
 * URL-encodes flashvar names and values as UTF-8.
 */
public class URLEncoder
{
  public static String encode(String s)
  {
    return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
  }
}
