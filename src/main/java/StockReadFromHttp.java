/*
 * Downloads each stock's daily price history as CSV and appends rows newer than its stored date to
 * stock_totaldata. Callers set StockIdStr and call StockRead with the base URL. StockRead reads
 * the stored date and status from stock_updatedate, opens the feed through getHttpdata and batches
 * rows through StockWriteToBatch. It then writes the newest feed date back and commits. One
 * connection, opened in the constructor, serves every call until SdcClose.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

//抓取股票数据，更新数据库信息
class StockReadFromHttp
{
	private	 String StockHttpStr; //网络上的数据的地址
	String  StockIdStr; // 股票id
	private   String  StockData;//每一行的数据
	/**
	 * Fields in the order StockWriteToBatch binds them: date, open, high, low, close, volume,
	 * adjusted close.
	 */
	private   String[] StockDataArr=new String[8]; // 将每一行数据进行分隔
	
	/**
	 * True when updatesuccess is not 'Y', so the status update also sets it to 'Y' on the stock's
	 * first completed load.
	 */
	private  boolean  isInit; //是否需要首次标记更新成功
	//变量用来查看程序运行时间
	private   Long   beginTime;
	private   Long   endTime;
	//网络连接用的变量
	private  URL   url;
	private  URLConnection  urlconn;
	private  InputStream  is;
	private  BufferedReader br;
    //数据库操作用的变量
	private   PreparedStatement   ps;
	private   PreparedStatement   psupdate;
	private   PreparedStatement   psselect;
	private   ResultSet rs;
	
	StockDbConn sdc;
	//用来处理日期的变量
	private   SimpleDateFormat   sdf=new SimpleDateFormat("yyyy-MM-dd");
	private   Date  lastdate;
	private   java.util.Date  stockdate;
	java.util.Date  currentdate;
	/**
	 * Count of rows batched for the current stock; reset on each call.
	 */
	private   int   j;
	
	StockReadFromHttp()
	{	initdb();}
	
	private void initdb()
	{   try
	{    sdc=new StockDbConn();
	ps=sdc.con.prepareStatement("insert into stock_totaldata (stockid,stockdate,stockopen,stockhigh,stocklow,stockclose,stockvolume,stockAdjclose) values(?,?,?,?,?,?,?,?)");
	psselect=sdc.con.prepareStatement("select stockdate,updatesuccess from stock_updatedate where stockid=?");
	}catch(SQLException e){e.printStackTrace();}	

	}
	
/**
 * The first digit picks the suffix: "600000" gives base+"600000.ss", "000001" gives
 * base+"000001.sz", and any other digit gives null.
 */
private String getStockHttpStr(String PreHttpStr)
{
	 if((StockIdStr.charAt(0)=='6')||(StockIdStr.charAt(0)=='9'))
	    {StockHttpStr=PreHttpStr+StockIdStr+".ss";}
	 else if((StockIdStr.charAt(0)=='0')||(StockIdStr.charAt(0)=='2')||(StockIdStr.charAt(0)=='3'))
	 {StockHttpStr=PreHttpStr+StockIdStr+".sz";}
	 else {StockHttpStr=null;}
	return StockHttpStr;
}

/**
 * Returns 1 with br ready to read, -2 for an id that is not fetched, 0 for a malformed URL and -1
 * for an I/O error. StockRead reads the feed only on 1.
 */
private int getHttpdata(String Httpstr)
{   StockHttpStr=getStockHttpStr(Httpstr);// 确定地址
	if(StockHttpStr==null)
	 	{System.out.println("股票:"+StockIdStr+"的数据暂不抓取。");
	 return -2;}
	
	try{
		url=new URL(StockHttpStr); //网络连接读入数据
	    urlconn=url.openConnection();
	    System.out.print("^");
	    is=urlconn.getInputStream();
	    System.out.print("_");
	    beginTime= System.currentTimeMillis();
	    
	    br=new BufferedReader(new InputStreamReader(is));
	    System.out.print("^");
	   
	     return 1;
	     }  
		 catch(MalformedURLException e){System.out.println("MalformedURLException异常:"+e.getMessage());return 0;}//end  URL catch 
		     
		 catch(IOException e){System.out.println("打开连接或构建输入流出错."+e.getMessage());return -1;}  
	
}

void StockRead(String Httpstr)
{
	try{        
		 j=0;
		sdc.con.setAutoCommit(false);
		ps.clearBatch();// 上一只股票读入出错时留在批里的行不带到这只股票
		psselect.setString(1, StockIdStr);
		rs=psselect.executeQuery();
		// With no row for the id, nothing is fetched. A null stored date falls back to 1985-1-1,
		// so every feed row counts as newer.
		if(rs.next())
		{ if( rs.getDate("stockdate")==null)
		{stockdate=this.sdf.parse("1985-1-1");}
		 else{stockdate=rs.getDate("stockdate");}
		if(rs.getString("updatesuccess").equals("Y")){isInit=false;}
		 else{isInit=true;}
		}
		else {System.out.println("无此股票。");return;}
		
		
		if(getHttpdata(Httpstr)==1) //获得网络数据
		{//开始读入抓取的初始状态，读入到日期在指定日期之后的数据
			    
		        // The first line is a header; a feed without a data line is skipped and the stock stays
		        // unfinished.
		        StockData=br.readLine();//第一行为说明数据
		        StockData=br.readLine();
		        if(StockData==null){System.out.println("股票("+ this.StockIdStr+"): 没有数据。");return;}
				StockDataArr=StockData.split(",");
				// The first data line's date becomes the stored stockdate, and the loop below
				// stops at the first row not after the old stored date. Both rely on the feed
				// listing newest rows first.
				lastdate=new Date(this.sdf.parse(StockDataArr[0]).getTime());
			    
				currentdate=this.sdf.parse(StockDataArr[0]);
			
			System.out.print("股票("+ this.StockIdStr+"): "+"读取数据中.");
			while((StockData!=null)&&this.stockdate.before(currentdate))
			{
				j++;
				StockWriteToBatch(this.StockIdStr,StockDataArr);
				// Prints a progress dot every 200 rows.
				if(j%200==0)
				{System.out.print(".");}
				
				StockData=br.readLine();
			
				if(StockData!=null){
					StockDataArr=StockData.split(",");
					currentdate=this.sdf.parse(StockDataArr[0]);
				}
		
			}//end while
			// The inserts and the status update are committed together, so an SQL failure rolls
			// back both and the stock keeps resumeupdate 'N' for RESUME.
			ps.executeBatch();
			if(isInit)
			{psupdate=sdc.con.prepareStatement("update stock_updatedate set stockdate=?,updatesuccess='Y',resumeupdate='Y' where stockid=?");}
			else{psupdate=sdc.con.prepareStatement("update stock_updatedate set stockdate=?,resumeupdate='Y' where stockid=?");}
			psupdate.setDate(1, lastdate);
			psupdate.setString(2, StockIdStr);
			psupdate.executeUpdate();
			psupdate.close();
			sdc.con.commit();
			ps.clearBatch();
			System.out.print("更新完毕，共更新了"+j+"条.");
		}//end if read  data from http  
		else {return;}
		
		    }//end  try
     catch(IOException e){System.out.println("stockRead->IOException"+e.getMessage());}//end 读取流数据时异常捕获
    catch(SQLException e){try
    {sdc.con.rollback();
	}catch(SQLException e1){System.out.println("回滚异常"+e1.getMessage());}
    
   System.out.println("读入数据异常，回滚。"+e.getMessage());
     }//end sql catch
    catch(ParseException e){System.out.println("解析异常(stockread)。"+e.getMessage());}
    finally{ try
    {if(br!=null)br.close();
	 if(is!=null)is.close();
	}
    catch(IOException e){System.out.println("关闭流出现错误。"+e.getMessage());}}
 
	// Not reached on the early returns above. beginTime is set only once getHttpdata has opened
	// the stream.
	endTime= System.currentTimeMillis();
	System.out.println("运行了:"+(endTime-beginTime)/1000+"秒。");
}
/**
 * Closes the shared connection; StockRead can't be used after this.
 */
void SdcClose(){
	try{	sdc.con.close();}
	catch(SQLException e){e.printStackTrace();}
}
/**
 * Binds one CSV row. A date parse or SQL error prints a trace and leaves that row out of the
 * batch.
 */
private  void StockWriteToBatch(String id,String []tempstr)
{  try
{	ps.setString(1, id);
Date tempdate=new java.sql.Date(this.sdf.parse(tempstr[0]).getTime());
ps.setDate(2,tempdate);
ps.setFloat(3, Float.parseFloat(tempstr[1]));
ps.setFloat(4, Float.parseFloat(tempstr[2]));
ps.setFloat(5,Float.parseFloat(tempstr[3]) );
ps.setFloat(6,Float.parseFloat(tempstr[4]) );
ps.setLong(7,Long.parseLong(tempstr[5]) );
ps.setFloat(8,Float.parseFloat(tempstr[6]) );
ps.addBatch();
}catch(SQLException e){e.printStackTrace();}
catch(ParseException e){e.printStackTrace();}
}
} //end class
