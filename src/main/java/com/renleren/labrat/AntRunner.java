/*
 * Runs an Ant build in the current JVM for a named command and records the outcome in a Report.
 * Callers set the base directory, output streams and extra properties through the setters, then
 * call run, then read getReport. run looks for the build file in the base directory and otherwise
 * copies a bundled resource to a temp file. It then attaches the Report and a console logger to a
 * fresh Project, applies the stored properties plus any matching .properties resource, and
 * executes the default target.
 */
package com.renleren.labrat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * This class runs an ANT build file inside the current process and collects
 * the results in a report.
 */
public class AntRunner
{
   public static void main(String[] args)
   {
      String command = args[0];
      String baseDirName = args[1];
      AntRunner self = new AntRunner();
      self.setBaseDir(new File(baseDirName));
      if (command.equals("grade"))
         self.putProperty("testcases.dir", args[2]);
      // Errors are sent to standard output too, so both streams appear interleaved, and check is
      // the fallback build file.
      self.setOut(System.out);
      self.setErr(System.out);
      self.run(command, "check");
   }

   /**
    *
    * @param command the base name of the XML file with the Ant commands
    * @param defaultCommand the base name of an XML file to run if command.xml doesn't exist
    */
   public void run(String command, String defaultCommand)
   {
      project = new Project();
      project.setBaseDir(baseDir);
      // Lookup order is baseDir/command.xml, then baseDir/defaultCommand.xml, then the resource
      // copy below; for example run("grade", "check") with no grade.xml but a check.xml in baseDir
      // uses check.xml.
      File file = new File(baseDir, command + ".xml");

      if (!file.exists()) file = new File(baseDir, defaultCommand + ".xml");

      // A new Report is made on each call, so getReport reflects only the most recent run.
      report = new Report();
      project.addBuildListener(report);

      boolean isTemp = false;
      if (file.exists())
      {
         project.setUserProperty("ant.file", file.getAbsolutePath());
      }
      else
      {
         // Copy from resource

         try
         {
            // Ant's parser takes a File, so the resource text is copied line by line into a temp
            // file, which is deleted at the end of run.
            file = File.createTempFile(command, ".xml");
            isTemp = true;
            PrintWriter out = new PrintWriter(file);
            InputStream in = getClass().getResourceAsStream(command + ".xml");
            if (in == null)
               in = getClass().getResourceAsStream(defaultCommand + ".xml"); 
            Scanner in2 = new Scanner(in);
            while (in2.hasNextLine()) out.println(in2.nextLine());
            in2.close();
            out.close();
         }
         catch (IOException ex)
         {
            ex.printStackTrace();
            return;
         }
      }

      DefaultLogger logger = new DefaultLogger();
      logger.setErrorPrintStream(err);
      logger.setOutputPrintStream(out);
      // Verbose and debug messages are not echoed.
      logger.setMessageOutputLevel(Project.MSG_INFO);
      project.addBuildListener(logger);

      // These come from putProperty and are set before parsing, so the build file can refer to
      // them, such as testcases.dir from main.
      for (Map.Entry<String, String> entry : props.entrySet())
         project.setProperty(entry.getKey(), entry.getValue());

      try
      {
         // Started and finished events are fired explicitly around parsing and execution, so the
         // listeners see a whole build and buildFinished receives the failure, if any.
         project.fireBuildStarted();
         project.init();
         ProjectHelper helper = ProjectHelper.getProjectHelper();
         project.addReference("ant.projectHelper", helper);
         helper.parse(project, file);

         // Read properties from a resource with the same base name as the command,
         // or, if that fails, from the one named after the default command

         Properties p = new Properties();
         // A missing resource gives a null stream, which makes load throw, and the default
         // command's file is tried next; if that fails too, p stays empty.
         try (InputStream in = getClass().getResourceAsStream(command + ".properties"))
         {
            p.load(in);
         }
         catch (Exception ex1)
         {
            try (InputStream in = getClass().getResourceAsStream(defaultCommand + ".properties"))
            {
               p.load(in);
            }
            catch (Exception ex2)
            {
            }
         }

         // These are set after parsing, and Project.setProperty overwrites non-user properties, so
         // a resource value replaces a same-named one from putProperty.
         for (Map.Entry<Object, Object> entry : p.entrySet())
            project.setProperty("" + entry.getKey(), "" + entry.getValue());            

         project.executeTarget(project.getDefaultTarget());
         project.fireBuildFinished(null);
      }
      catch (BuildException ex)
      {
         project.fireBuildFinished(ex);
      }

      if (isTemp) file.delete();
   }

   public void setBaseDir(File baseDir)
   {
      this.baseDir = baseDir;
   }

   public void setErr(PrintStream err)
   {
      this.err = err;
   }

   public void setOut(PrintStream out)
   {
      this.out = out;
   }

   public void putProperty(String key, String value)
   {
      props.put(key, value);
   }

   public Report getReport()
   {
      return report;
   }

   private Project project;
   private PrintStream out = System.out;
   private PrintStream err = System.err;
   private File baseDir;
   private Report report;
   private Map<String, String> props = new HashMap<String, String>();
}
