package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's own made-up data: tab-separated tables in stubs/server/data (first line: column names),
 * read once and then kept, and changed, in memory.
 */
public class Data {
	public final LocalServer server;
	private final Path dir;
	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();

	Data(LocalServer server) {
		this.server = server;
		dir = Paths.get(System.getProperty("server.data", "stubs/server/data"));
	}

	/** The rows of NAME.tsv, each a column-to-value map. */
	public synchronized List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, n -> {
			List<Map<String, String>> rows = new ArrayList<>();
			try {
				List<String> lines = Files.readAllLines(dir.resolve(n + ".tsv"), StandardCharsets.UTF_8);
				String[] cols = lines.get(0).split("\t", -1);
				for (String l : lines.subList(1, lines.size())) {
					if (l.isEmpty() || l.startsWith("#")) {
						continue;
					}
					String[] v = l.split("\t", -1);
					Map<String, String> row = new LinkedHashMap<>();
					for (int i = 0; i < cols.length; i++) {
						row.put(cols[i], i < v.length ? v[i] : "");
					}
					rows.add(row);
				}
			} catch (IOException e) {
				throw new IllegalStateException("no data table " + n, e);
			}
			return rows;
		});
	}

	/** The first row whose column has the value, or null. */
	public Map<String, String> find(String table, String column, String value) {
		for (Map<String, String> r : table(table)) {
			if (value != null && value.equals(r.get(column))) {
				return r;
			}
		}
		return null;
	}
}
