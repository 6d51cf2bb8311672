/*
 * Runs compare on files a and b under different token, tolerance and trimming settings. The
 * compares mostly sit inside check tasks, so a mismatch becomes a fail line in the report instead
 * of ending the build.
 */
package com.renleren.labrat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CompareTaskTest
{
   @Test
   public void comparesLines() throws Exception
   {
      // The files differ only in case and punctuation. The defaults pass them, and
      // ignoreCase='false' alone turns the result into fail.
      assertEquals("pass fail", results("Hello, World!\nend", "hello; world?\nend",
         "<check><compare file1='${basedir}/a' file2='${basedir}/b'/></check>"
         + "<check><compare file1='${basedir}/a' file2='${basedir}/b' ignoreCase='false'/></check>"));
   }

   @Test
   public void comparesWordsAndMatches() throws Exception
   {
      // As words, y=2 meets z=2 and fails; with the pattern [0-9] only the digits 1, 2 against 1,
      // 2 are compared, so it passes.
      assertEquals("fail pass", results("x=1  y=2", "x=1\nz=2",
         "<check><compare token='word' file1='${basedir}/a' file2='${basedir}/b'/></check>"
         + "<check><compare token='[0-9]' file1='${basedir}/a' file2='${basedir}/b'/></check>"));
   }

   @Test
   public void comparesNumbersWithinTolerance() throws Exception
   {
      Builds.write(dir, "a", "x 1.0 and 2.0");
      Builds.write(dir, "b", "y 1.05 and 2.0");
      // These compares stand outside check. The first passes and within is echoed, but the second
      // has no tolerance, so 1.0 against 1.05 fails the whole build.
      Builds.project(dir, "build", "<compare token='number' tolerance='0.1' file1='${basedir}/a' file2='${basedir}/b'/>"
         + "<echo message='within'/><compare token='number' file1='${basedir}/a' file2='${basedir}/b'/>");
      String out = Builds.run(dir, "build");
      assertTrue(out.contains("within"), out);
      assertTrue(out.contains("fail; Actual: 1.0") && out.contains("pass; Actual: 2.0"), out);
      assertTrue(out.contains("BUILD FAILED"), out);
   }

   @Test
   public void discardsAndKeepsTokens() throws Exception
   {
      // Dropping one word and keeping two compares 1 2 with 1 2. Keeping three brings in 3 against
      // 4, and a missing second file also fails.
      assertEquals("pass fail fail", results("x 1 2 3 y", "z 1 2 4 w",
         "<check><compare token='word' discard='1' keep='2' file1='${basedir}/a' file2='${basedir}/b'/></check>"
         + "<check><compare token='word' discard='1' keep='3' file1='${basedir}/a' file2='${basedir}/b'/></check>"
         + "<check><compare token='word' file1='${basedir}/a' file2='${basedir}/missing'/></check>"));
   }

   /**
    * Runs the checks on files a and b and returns pass or fail for each, in order.
    */
   private String results(String a, String b, String checks) throws Exception
   {
      Builds.write(dir, "a", a);
      Builds.write(dir, "b", b);
      Builds.project(dir, "build", checks);
      AntRunner runner = new AntRunner();
      Builds.run(runner, dir, "build");
      // Report lines start with the check number while logged messages are indented, so the
      // multiline pattern picks out only each check's result.
      return Pattern.compile("(?m)^\\d+\\. (pass|fail)").matcher(runner.getReport().toString()).results()
         .map(result -> result.group(1)).collect(Collectors.joining(" "));
   }

   @TempDir
   File dir;
}
