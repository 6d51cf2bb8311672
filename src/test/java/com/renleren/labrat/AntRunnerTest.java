/*
 * Runs AntRunner two ways and checks what it printed and the files it left: through Builds, which
 * passes a command with "check" as the fallback, and through its main method with output captured.
 * Each test gets its own empty directory from the @TempDir field, so files written in one test
 * never reach another.
 */
package com.renleren.labrat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AntRunnerTest
{
   @Test
   public void runsCommandFileElseCheckFile() throws Exception
   {
      Builds.project(dir, "mine", "<echo message='from mine'/>");
      Builds.project(dir, "check", "<echo message='from check'/>");
      // Both mine.xml and check.xml exist here, so only the command's own file runs; "other" has
      // no file of its own, so check.xml runs in its place.
      String out = Builds.run(dir, "mine");
      assertTrue(out.contains("from mine"), out);
      assertFalse(out.contains("from check"), out);
      assertTrue(Builds.run(dir, "other").contains("from check"));
   }

   @Test
   public void packagedCheckCompilesAndShowsErrors() throws Exception
   {
      Builds.write(dir, "Good.java", "public class Good {}");
      // The directory holds no check.xml, yet the check command is expected to compile Good.java
      // beside it.
      String out = main("check", dir.getPath());
      assertTrue(new File(dir, "Good.class").exists());
      assertTrue(out.contains("BUILD SUCCESSFUL"), out);

      File bad = new File(dir, "bad");
      bad.mkdir();
      Builds.write(bad, "Bad.java", "public class Bad { int x = ; }");
      out = main("check", bad.getPath());
      assertTrue(out.contains("error: illegal start of expression"), out);
   }

   @Test
   public void packagedGradeCallsTheNamedMethods() throws Exception
   {
      Builds.write(dir, "Calc.java", "public class Calc { public static int twice(int n) { return 2 * n; }"
         + " public static String name() { return \"calc\"; } }");
      File tests = new File(dir, "tests");
      tests.mkdir();
      Builds.write(tests, "test.properties", "test.class=Calc\ntest.1.method=twice\ntest.1.param.1=4\n"
         + "test.1.return=8\ntest.2.method=name\ntest.2.return=other\n");
      // Cells read method, parameters, actual, expected, result. twice(4) returns the expected 8,
      // so it passes; name() returns calc but other is expected, so it fails.
      String out = main("grade", dir.getPath(), tests.getAbsolutePath());
      assertTrue(out.contains("twice|4|8|8|pass|"), out);
      assertTrue(out.contains("name||calc|other|fail|"), out);
   }

   /**
    * Runs AntRunner.main and returns what it printed on System.out and System.err.
    */
   private static String main(String... args)
   {
      PrintStream out = System.out;
      PrintStream err = System.err;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      System.setOut(new PrintStream(bytes, true));
      // System.out is already the new stream at this point, so errors land in the same bytes as
      // ordinary output.
      System.setErr(System.out);
      try
      {
         AntRunner.main(args);
      }
      finally
      {
         System.setOut(out);
         System.setErr(err);
      }
      return bytes.toString();
   }

   @TempDir
   File dir;
}
