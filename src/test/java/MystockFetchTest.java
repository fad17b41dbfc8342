/*
 * Tests the fetch modes of Mystock against a live database. loadCodes rebuilds the tables, loads
 * three codes through init from sh.txt and sz.txt, and points stock.url at an empty temp folder.
 * Each test then writes quote CSV files named by code and exchange suffix, runs Mystock.main
 * through run, and checks the rows read back from stock_totaldata and stock_updatedate.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class MystockFetchTest extends MystockTestBase
{
	/**
	 * Quote files list rows newest first: DAY2 is placed above DAY1 everywhere.
	 */
	static final String HEADER = "Date,Open,High,Low,Close,Volume,Adj Close\n";
	static final String DAY2 = "2026-12-10,10.5,10.75,10.25,10.5,30115800,10.5\n";
	static final String DAY1 = "2026-12-09,10.25,10.5,10.125,10.25,28840400,10.25\n";

	@Before
	public void loadCodes() throws Exception
	{
		resetDb();
		run("init", write("sh.txt", code("600000", "浦发银行") + code("600004", "白云机场")).getPath());
		run("init", write("sz.txt", code("000001", "平安银行")).getPath());
		// This is set after init, so only the fetch commands read quote files from this folder
		// URI.
		System.setProperty("stock.url", tmp.newFolder("quotes").toURI().toString());
	}

	@Test
	public void stockIdLoadsOnlyNewerRows() throws Exception
	{
		write("quotes/600000.ss", HEADER + DAY2 + DAY1);
		// The first fetch stores both rows. It then sets stockdate to the newest date and both
		// flags to Y.
		run("600000");
		String select = "select * from stock.stock_totaldata order by stockdate";
		assertEquals(Arrays.asList("600000 2026-12-09 10.25 10.5 10.125 10.25 28840400 10.25",
				"600000 2026-12-10 10.5 10.75 10.25 10.5 30115800 10.5"), rows(select));
		assertEquals(Arrays.asList("2026-12-10 Y Y"),
				rows("select stockdate,updatesuccess,resumeupdate from stock.stock_updatedate where stockid='600000'"));

		// One newer row now sits above the two that are already stored. Only that row is added, so
		// the count goes from 2 to 3 and stockdate moves forward.
		write("quotes/600000.ss", HEADER + "2026-12-11,10.5,11.25,10.5,11.25,35260100,11.25\n" + DAY2 + DAY1);
		run("600000");
		List<String> after = rows(select);
		assertEquals(3, after.size());
		assertEquals("600000 2026-12-11 10.5 11.25 10.5 11.25 35260100 11.25", after.get(2));
		assertEquals(Arrays.asList("2026-12-11"), rows("select stockdate from stock.stock_updatedate where stockid='600000'"));

		// 123456 was never loaded by init, so even with a quote file present the fetch adds no
		// rows.
		write("quotes/123456.ss", HEADER + DAY1);
		assertTrue(run("123456").contains("无此股票。"));
		assertEquals(3, rows(select).size());
	}

	@Test
	public void resumeTakesOnlyUnfinishedAndAllTakesEvery() throws Exception
	{
		write("quotes/600000.ss", HEADER + DAY1);
		write("quotes/600004.ss", HEADER + DAY1);
		write("quotes/000001.sz", HEADER + DAY1);
		// Fetching 600004 alone sets its resumeupdate to Y. Resume then skips it, even though its
		// file later gains DAY2.
		run("600004");
		write("quotes/600004.ss", HEADER + DAY2 + DAY1);

		// Resume takes the two codes still marked N, in stockid order (000001, then 600000), and
		// numbers them from 1.
		String out = run("resume");
		assertTrue(out, out.contains("共有2只股票。") && out.contains("第1只股票(000001)完成。") && out.contains("第2只股票(600000)完成。"));
		String counts = "select u.stockid,count(t.stockid),u.resumeupdate from stock.stock_updatedate u left join stock.stock_totaldata t on t.stockid=u.stockid group by u.stockid order by u.stockid";
		assertEquals(Arrays.asList("000001 1 Y", "600000 1 Y", "600004 1 Y"), rows(counts));
		// Every code is Y now, so a second resume finds nothing.
		assertTrue(run("resume").contains("没有任何股票。"));

		// All takes all three codes whatever their flags. Only 600004 gains a row (DAY2), because
		// DAY1 is already stored for the others.
		out = run("all");
		assertTrue(out, out.contains("共有3只股票。") && out.contains("第3只股票(600004)完成。"));
		assertEquals(Arrays.asList("000001 1 Y", "600000 1 Y", "600004 2 Y"), rows(counts));

		// 000001 读到坏行出错，600000 只有表头：两只都留待续传，后面的股票照常读入，也不带入 000001 的行
		write("quotes/000001.sz", HEADER + DAY2 + "x,1,1,1,1,1,1\n" + DAY1);
		write("quotes/600000.ss", HEADER);
		out = run("all");
		assertTrue(out, out.contains("股票(600000): 没有数据。") && out.contains("第3只股票(600004)完成。"));
		// Each failed code keeps its earlier row and goes back to N.
		assertEquals(Arrays.asList("000001 1 N", "600000 1 N", "600004 2 Y"), rows(counts));
	}
}
