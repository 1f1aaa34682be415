package ui.zenmefen.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a stream of a process line by line on its own thread and prints the lines, so that the
 * process never blocks on a full pipe.
 */
public class StreamGobbler extends Thread
{
	private InputStream is;
	private String type;
	private boolean typed;

	/**
	 * @param type the prefix of the printed lines, e.g. "ERROR" or "OUTPUT"
	 * @param typed whether the prefix is printed
	 */
	public StreamGobbler(InputStream is, String type, boolean typed)
	{
		this.is = is;
		this.type = type;
		this.typed = typed;
	}

	/**
	 * Runs until the stream ends, normally when the process closes it.
	 */
	public void run()
	{
		try
		{
			// Decodes with the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				if (typed) System.out.println(type + ">" + line);
				else System.out.println(line);
			}
		}
		catch (IOException ioe)
		{
			// A read error ends the thread after printing its trace, and the remaining output is
			// no longer drained.
			ioe.printStackTrace();
		}
	}
}
