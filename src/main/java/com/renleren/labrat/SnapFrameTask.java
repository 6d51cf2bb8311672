package com.renleren.labrat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Java;
import org.apache.tools.ant.types.Path;

/**
   This Ant task takes a class file and makes a snapshot of all frame
   instances in a given output directory after running the class in
   a safe secondary VM.
*/
public class SnapFrameTask extends Task
{
   /**
      Executes the task. Exceptions are logged rather than rethrown.
   */
   public void execute() throws BuildException
   {
      try 
      {
         Class snapFrameClass = SnapFrame.class;
         File tempFile = File.createTempFile("snap", ".jar");
         FileOutputStream fileOut = new FileOutputStream(tempFile);
         ZipOutputStream zipOut = new ZipOutputStream(fileOut);
         
         // A class name such as com.renleren.labrat.SnapFrame maps to the jar entry
         // com/renleren/labrat/SnapFrame.class.
         String zipName = snapFrameClass.getName().replace('.', '/') + ".class";
         zipOut.putNextEntry(new ZipEntry(zipName));

         // The class bytes are copied from this task's own classpath into a one-entry jar, so the
         // forked VM can load SnapFrame even when the user classpath lacks it.
         InputStream in = this.getClass().getResourceAsStream("/" + zipName);
         int ch;
         while ((ch = in.read()) != -1)
            zipOut.write(ch);
         in.close();
         zipOut.closeEntry();
         zipOut.close();

         Java javaTask = new Java();
         
         javaTask.setClassname(snapFrameClass.getName());
         // The SnapFrame jar is appended to the user-supplied classpath object itself, so
         // classpath must be set before execute runs or this line throws and the task only logs
         // the error.
         classpath.add(new Path(getProject(), tempFile.getAbsolutePath()));
         javaTask.setClasspath(classpath);

         javaTask.createArg().setValue(classname);
         javaTask.createArg().setValue(output);
         
         javaTask.setOwningTarget(getOwningTarget());
         javaTask.setProject(getProject());
         // Forking runs the snapshot in a separate VM, so frames the target class opens never
         // touch the build VM.
         javaTask.setFork(true);
         javaTask.execute();
         // Any exception above skips this delete, leaving the temporary jar behind.
         tempFile.delete();
      }
      catch(Exception ex)
      {
         log("" + ex);
      }
   }
   
   /**
      Sets the class name field of this task.
      @param newValue the name of the class to snapshot
   */
   public void setClassname(String newValue)
   {
      classname = newValue;
   }
   
   /**
      Sets the classpath field of this task.
      @param newValue the classpath
   */
   public void setClasspath(Path newValue)
   {
      classpath = newValue;
   }
   
   /**
      Sets the output field of this task.
      @param newValue the name of the directory where the snapshot
      files should be placed
   */
   public void setOutput(String newValue)
   {
      output = newValue;
   }

   private Path classpath;
   private String classname;
   private String output;
}
