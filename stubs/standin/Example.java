// Stand-in for the host: the runnable example.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the plain server with the plug-in, then reads one action a line from standard input until "stop" or its end,
 * ticking 20 times a second on the main thread in between. Arguments: [data folder] [--plugin NAME]...
 */
public final class Example {
	private Example() {
	}

	public static void main(final String[] args) throws InterruptedException {
		String folder = "run/plugins/ChatControl";
		final List<String> plugins = new ArrayList<>();
		for (int i = 0; i < args.length; i++)
			if (args[i].equals("--plugin"))
				plugins.add(args[++i]);
			else
				folder = args[i];
		final StandinServer server = StandinServer.start(new File(folder), plugins.toArray(new String[0]));
		final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		final Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;)
					lines.add(line);
			} catch (final IOException ex) {
				ex.printStackTrace();
			}
			lines.add("stop");
		}, "Standin input");
		reader.setDaemon(true);
		reader.start();
		long nextTick = System.nanoTime();
		while (true) {
			final String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
			if (line == null) {
				server.tick();
				nextTick += 50_000_000L;
			} else if (line.trim().equals("stop"))
				break;
			else if (!line.isBlank() && !line.trim().startsWith("#"))
				server.act(line);
		}
		server.stop();
		// The process ends here, as a real server's does, whatever threads a plug-in left behind
		System.exit(0);
	}
}
