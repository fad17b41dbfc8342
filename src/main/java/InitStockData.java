/*
 * Loads a stock code list from a file whose name matches sh.txt or sz.txt into stock_updatedate in
 * one transaction. stockreadInitData checks the name, reads each non-blank line, has testReg fill
 * the two fields, and batches one insert per line tagged with the name's prefix. It returns 1 on
 * success, 0 for a rejected name or read error, -1 for a database error and -2 for an unparsable
 * line.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InitStockData
{
	/**
	 * Filled by testReg for the current line and bound right after, so lines must be handled one
	 * at a time.
	 */
	String stockid;
	String stockname;
	public int stockreadInitData(String filename)
	{
		String strfile=filename;
		
		StockDbConn sdc=new StockDbConn();
		stockid=null;
		stockname=null;
		//判断是sh还是sz的代码文件
		Pattern p=Pattern.compile("s\\w{1}.txt");
		Matcher m=p.matcher(strfile);
		if(m.find())
		{
			strfile=m.group();
		}
		if(!(strfile.equals("sh.txt")||strfile.equals("sz.txt")))
		{return 0;}
		
		// "sz.txt" split on the dot gives "sz", stored as the market column.
		String[] strShSz=strfile.split("\\.");
		
		//开始向数据库读入代码
		PreparedStatement  ps;
		try
		{ sdc.con.setAutoCommit(false);
			ps=sdc.con.prepareStatement("insert into stock_updatedate (stockid,stockchinesename,stock_ss_sz) values(?,?,?)");
		}catch(SQLException e1){e1.printStackTrace();return -1;}
		
		try
		{FileReader fr=new FileReader(filename);
		BufferedReader br=new BufferedReader(fr);
		for(String str=br.readLine();str!=null;str=br.readLine())
		{	str=str.trim();
			if(!str.equals(""))
			{	if(testReg(str)!=1)return -2;
				ps.setString(1,stockid);
				ps.setString(2, stockname);
				ps.setString(3,strShSz[0]);
				ps.addBatch();
				
			}
			
		}
		ps.executeBatch();
		sdc.con.commit();
		return 1;
		}
		catch(IOException e){System.out.println(e.getMessage());return 0;}
		catch(SQLException e){System.out.println(e.getMessage());return -1;}
		finally{try{sdc.con.close();}catch(SQLException e){System.out.println(e.getMessage());}}
		
		
	}
	private int testReg(String str)
	{
		
		// Takes the text from `">` up to the first `)`; for `">ABC(600000)` the match is
		// `">ABC(600000`, and splitting on "(" gives name "ABC" and id "600000".
		String reg="\">[^\\)]*";
		Pattern p=Pattern.compile(reg);
		
		Matcher m=p.matcher(str);
		if(m.find())
		{String str1=m.group();
		String[] str2=str1.split("\\(");
		stockname=str2[0].replace("\">", "");
		stockid=str2[1];
		return 1;
		}
		
		return -1;
		
		
	
	}
}
