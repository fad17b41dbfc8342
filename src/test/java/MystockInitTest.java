/*
 * Tests the usage text and the init command. Init needs a code-file path, accepts the command in
 * any letter case, and stores each code with its name and an exchange taken from the file name. A
 * duplicate code makes it reject the whole file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MystockInitTest extends MystockTestBase
{
	@Test
	public void noArgumentPrintsUsage() throws Exception
	{
		String out = run();
		assertTrue(out, out.contains("1.all->") && out.contains("2.resume->") && out.contains("3.股票代码") && out.contains("4.init->"));
	}

	@Test
	public void initLoadsCodeFileOnce() throws Exception
	{
		resetDb();
		assertTrue(run("init").contains("请输入要读取的股票代码文件。"));

		// The extra blank line between entries still yields exactly two rows.
		File sh = write("sh.txt", code("600000", "浦发银行") + "\n" + code("600004", "白云机场"));
		assertTrue(run("INIT", sh.getPath()).contains("初始化股票数据成功。"));
		// New codes start with a null stockdate and both flags N. The exchange column reads sh,
		// matching the file name.
		List<String> loaded = Arrays.asList("600000 浦发银行 sh null N N", "600004 白云机场 sh null N N");
		String select = "select stockid,stockchinesename,stock_ss_sz,stockdate,updatesuccess,resumeupdate from stock.stock_updatedate order by stockid";
		assertEquals(loaded, rows(select));

		File other = write("codes.txt", code("600005", "武钢股份"));
		// The file name matters: codes.txt is rejected with a read-failure message.
		assertTrue(run("Init", other.getPath()).contains("读取股票数据文件失败"));

		// 重复的代码使整个文件失败，已读入的代码不变
		File dup = write("dup/sh.txt", code("600005", "武钢股份") + code("600000", "浦发银行"));
		assertTrue(run("init", dup.getPath()).contains("操纵数据库失败。"));
		assertEquals(loaded, rows(select));
	}
}
