/*
 * Shared helpers for the Mystock tests. resetDb rebuilds the schema from stock.sql in the working
 * directory and empties both tables. run captures Mystock.main's console output as UTF-8. rows
 * flattens a query result into strings. write puts files into the per-test temp folder, and code
 * builds one list-item line in the format init reads.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

// 测试共用：用 stock.sql 建库并清空两张表，经 Mystock.main 运行并取得输出
abstract class MystockTestBase
{
	/**
	 * When the property is unset it becomes the empty string, which db() then passes to
	 * getConnection.
	 */
	static
	{
		// 本机的 root 没有密码；mvn -Dstock.db.password=... 可以改
		System.setProperty("stock.db.password", System.getProperty("stock.db.password", ""));
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static Connection db() throws SQLException
	{
		// The URL names no schema, so the tests' queries qualify their tables as stock.
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", System.getProperty("stock.db.password"));
	}

	static void resetDb() throws Exception
	{
		String sql = new String(Files.readAllBytes(Paths.get("stock.sql")), StandardCharsets.UTF_8);
		try (Connection c = db(); Statement st = c.createStatement())
		{
			// Splitting on every semicolon only works if stock.sql has none inside strings or
			// comments. Blank pieces, such as the one after the last semicolon, are skipped.
			for (String s : sql.split(";"))
			{
				if (!s.trim().isEmpty()) st.execute(s);
			}
			// These unqualified deletes rely on a schema selected by stock.sql on this same
			// connection.
			st.execute("delete from stock_updatedate");
			st.execute("delete from stock_totaldata");
		}
	}

	// 每行各列以空格相连
	static List<String> rows(String sql) throws SQLException
	{
		List<String> rows = new ArrayList<String>();
		try (Connection c = db(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			while (rs.next())
			{
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				{
					// getString gives null for SQL NULL, which appends as the text null, as the
					// init test expects.
					sb.append(i > 1 ? " " : "").append(rs.getString(i));
				}
				rows.add(sb.toString());
			}
		}
		return rows;
	}

	static String run(String... args) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Autoflush and UTF-8 let the Chinese messages decode back intact. The finally block
		// restores the old stream even if main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try
		{
			Mystock.main(args);
		}
		finally
		{
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	File write(String path, String text) throws Exception
	{
		File f = new File(tmp.getRoot(), path);
		// Creating the parent directories lets paths such as quotes/600000.ss or dup/sh.txt work.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	static String code(String id, String name)
	{
		// Each line ends in a newline, so joined calls give one code per line. The id appears both
		// in the link and in the parentheses.
		return "<li><a href=\"http://quote.eastmoney.com/sh" + id + ".html\">" + name + "(" + id + ")</a></li>\n";
	}
}
