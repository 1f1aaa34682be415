/*
 * Runs a command line as an operating-system process, either blocking until it ends or on a
 * separate thread. The command string is wrapped for the current OS and started through
 * Runtime.exec. Its error and output streams go to two StreamGobbler threads, which are started
 * before the wait for the exit code. The typed flag controls the extra console lines printed
 * around each run.
 */
package ui.zenmefen.util;

import java.io.IOException;

public class CommandRunner implements Runnable
{
	private String command = null;
	private boolean typed = true;
	
	public CommandRunner(boolean typed)
	{
		this.typed = typed;
	}
	
	public CommandRunner()
	{
		this(true);
	}
	
	public void runCommandInNewThread(String cmd)
	{
		// Each call has its own runner, so a second call cannot replace the first one's command.
		CommandRunner own = new CommandRunner(typed);
		Thread runner = new Thread(own);
		own.command = cmd;
		runner.start();		// should run method.
	}
	
	public void run()
	{
		try
		{
			// Exceptions are swallowed here, so a thread started by runCommandInNewThread ends
			// silently and its exit code is not kept.
			runCommand(command, typed);
		}
		catch(Exception e) {}
	}
	
	public static int runCommand(String cmd)
	{
		return runCommand(cmd,false);	
	}
	public static int runCommand(String cmd, boolean typed) 
	{
		try
		{
			if(typed) System.out.println();
			if(typed) System.out.println();
			if(typed) System.out.println("Executing: " + cmd);
			if(typed) System.out.println();
		
			Process proc = getProcess(cmd);
		
			// Make error and output consumers
			StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "ERROR", typed);
			StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT", typed);
			
			// kick them off
			errorGobbler.start();
			outputGobbler.start();
			
			// any error???
			int exitVal = proc.waitFor();
			if(typed) System.out.println("ExitValue: " + exitVal);
			
			return exitVal;
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		// -1 is returned when anything throws, such as a failed start or an interrupted wait.
		return -1;
	}

	public static Process getProcess(String cmd) throws IOException
	{
		Runtime rt = Runtime.getRuntime();
		String[] command = commandArray(cmd);
		
		String newCmd = "";
		Process proc = null;
		
		String osName = System.getProperty("os.name");
		if(osName.equalsIgnoreCase("Linux"))
		{
			System.out.println(command[2]);
			proc = rt.exec(command);
		}
		else
		{
			// On other systems the pieces are joined with spaces: "cmd /C" and "dir" give "cmd /C
			// dir ", which exec then splits again on whitespace.
			for(int i=0; i<command.length; i++)
				newCmd = newCmd + command[i] + " ";
			proc = rt.exec(newCmd);
		}
		
		return proc;
	}

	public static String[] commandArray(String cmd) 
	{
		String[] command;
		
		String osName = System.getProperty("os.name");
	
		if(osName.equalsIgnoreCase("Linux"))
		{
			command = new String[3];
			command[0] = "/bin/sh";
			command[1] = "-c";
			command[2] = cmd;
		}
		else if(osName.equalsIgnoreCase("Windows 95") || osName.equalsIgnoreCase("Windows 98"))
		{
			command = new String[2];
			command[0] = "command.com /C";
			command[1] = cmd;
		}
		else
		{
			command = new String[2];
			command[0] = "cmd /C";
			command[1] = cmd;
		}
		return(command);
	}
}
