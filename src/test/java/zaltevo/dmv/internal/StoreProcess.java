/*
 * Runs as a separate program driven over standard input and output. It opens a DmvDataStore and a
 * NodeProvider once and prints READY. It then reads commands a line at a time, dispatches on the
 * first word and prints one answer line per command, until quit or the end of input. Every command
 * works on that one provider, so the graph state carries over from line to line.
 */
package zaltevo.dmv.internal;

import zaltevo.shared.PreferenceStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One program sharing the data directory, as the window, the command-line tool or the event
 * monitor does: it opens the data store and the node provider the way they do, then carries out
 * commands read from standard input, one a line, answering each with one line:
 * <ul>
 * <li><code>add ADDRESS</code> adds an unidentified device (the graph is written);</li>
 * <li><code>remove ADDRESS</code> removes it (the graph is written);</li>
 * <li><code>flush</code> writes the graph, merging what other programs wrote;</li>
 * <li><code>rehost NAME</code> renames the stored local host, as if the data directory came from
 * another machine, and writes the graph;</li>
 * <li><code>list</code> answers the sorted identifiers of the graph's nodes, type:id, with spaces;</li>
 * <li><code>prefput KEY VALUE</code> / <code>prefget KEY</code> use the preference store;</li>
 * <li><code>quit</code> ends the program.</li>
 * </ul>
 * Used by {@link DataStoreMergeTest}, with the data directory in <code>zaltevo.datadir</code>.
 */
public class StoreProcess
{
	/**
	 * Runs the commands.
	 * 
	 * @param args not used
	 * @throws Exception any failure, which ends the program
	 */
	public static void main(String[] args) throws Exception
	{
		DmvDataStore dataStore = new DmvDataStore(true);
		NodeProvider nodeProvider = new NodeProvider(dataStore);
		// READY goes out only after the store and provider are open, so a reader can hold back its
		// first command until then.
		System.out.println("READY");
		System.out.flush();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null)
		{
			// The line is trimmed and then split on single spaces. An empty line gives one empty
			// word and an UNKNOWN answer. A command missing its argument throws on words[1], which
			// ends the program.
			String[] words = line.trim().split(" ");
			String answer;
			if (words[0].equals("add"))
			{
				nodeProvider.createUnidentifiedNode(words[1]);
				answer = "OK";
			}
			else if (words[0].equals("remove"))
			{
				DomainNode[] nodes = nodeProvider.getNodes();
				for (int i = 0; i < nodes.length; i++)
				{
					// Only unidentified devices with exactly that name are removed. Every match is
					// removed, and the answer is OK even when nothing matches.
					if (nodes[i] instanceof UnidentifiedDeviceNode && nodes[i].getName().equals(words[1]))
						nodeProvider.removeNode(nodes[i], "test");
				}
				answer = "OK";
			}
			else if (words[0].equals("flush"))
			{
				nodeProvider.flush();
				answer = "OK";
			}
			else if (words[0].equals("rehost"))
			{
				// The private m_HostName field of the root node is rewritten through reflection.
				// set throws if the root node is not a DMVHostNode.
				java.lang.reflect.Field hostName = DMVHostNode.class.getDeclaredField("m_HostName");
				hostName.setAccessible(true);
				hostName.set(nodeProvider.getRootNode(), words[1]);
				nodeProvider.flush();
				answer = "OK";
			}
			else if (words[0].equals("list"))
			{
				List<String> ids = new ArrayList<String>();
				DomainNode[] nodes = nodeProvider.getNodes();
				for (int i = 0; i < nodes.length; i++)
					ids.add(nodes[i].getNodeType() + ":" + nodes[i].getWorldWideName());
				// Sorting makes the answer independent of the order getNodes returns, so the lists
				// of two programs can be compared as plain text.
				Collections.sort(ids);
				StringBuffer text = new StringBuffer();
				for (String id : ids)
					text.append(id).append(' ');
				answer = text.toString().trim();
			}
			else if (words[0].equals("prefput"))
			{
				PreferenceStore.getInstance().put(words[1], words[2]);
				answer = "OK";
			}
			else if (words[0].equals("prefget"))
			{
				// String.valueOf turns a missing value into the text null, so an absent key still
				// gives exactly one answer line.
				answer = String.valueOf(PreferenceStore.getInstance().get(words[1]));
			}
			else if (words[0].equals("quit"))
			{
				System.out.println("BYE");
				System.out.flush();
				System.exit(0);
				// The return is never reached at run time. Without it the compiler would see
				// answer used unassigned at the println below, because it does not know that
				// System.exit never returns.
				return;
			}
			else
				answer = "UNKNOWN " + line;
			System.out.println(answer);
			// Flushing after each answer lets the process reading the pipe see the answer at once.
			System.out.flush();
		}
	}
}
