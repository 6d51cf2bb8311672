/*
 * Runs checks through AntRunner and compares the Report's score and text with the exact expected
 * output.
 */
package com.renleren.labrat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ReportTest
{
   @Test
   public void collectsScoresAndFailures() throws Exception
   {
      // Only check tasks are reported. A pass adds score 2 with its echo indented beneath, and a
      // failure subtracts penalty 1, giving 2 - 1 = 1. The build still goes on to echo after.
      Builds.project(dir, "build", "<check score='2'><echo message='one'/></check>"
         + "<check score='3' penalty='1'><fail message='broken'/></check><echo message='after'/>");
      AntRunner runner = new AntRunner();
      assertTrue(Builds.run(runner, dir, "build").contains("after"));
      Report report = runner.getReport();
      assertEquals(1, report.getScore());
      assertEquals("1. pass (2)\n   one\n2. fail: broken (-1)\nScore: 1\n", report.toString());
   }

   @Test
   public void failOnErrorStopsTheBuild() throws Exception
   {
      // Report expands ${p} to 4 before parsing the penalty. failonerror stops the build, so
      // buildFinished appends the Build failed line.
      Builds.project(dir, "build", "<property name='p' value='4'/>"
         + "<check failonerror='true' penalty='${p}'><fail message='stop'/></check><echo message='after'/>");
      AntRunner runner = new AntRunner();
      assertFalse(Builds.run(runner, dir, "build").contains("after"));
      assertEquals(-4, runner.getReport().getScore());
      assertTrue(runner.getReport().toString().startsWith("1. fail: stop (-4)\nBuild failed: stop"));
   }

   @TempDir
   File dir;
}
