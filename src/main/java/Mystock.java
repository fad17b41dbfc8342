/*
 * Command-line entry point that dispatches on the upper-cased first argument. ALL resets every
 * stock to pending and fetches all of them, RESUME fetches only stocks still marked 'N', INIT
 * loads a code file through InitStockData, and anything else is fetched as a single stock id. main
 * creates one StockReadFromHttp whose connection every mode uses and then closes; INIT closes it
 * at once because InitStockData opens its own. The base URL comes from the stock.url system
 * property.
 */
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class Mystock{

    private	 String HttpStr; 
   private StockReadFromHttp sr;
    private ResultSet rscount;
    private ResultSet rsselect;
    private PreparedStatement pscount;
    private  PreparedStatement psselect;
   private  PreparedStatement psupdate;
    	Mystock(String str )
        {HttpStr=str;
        	rscount=null;
        	rsselect=null;
        }
   /**
    * The count query sizes the list and stops early at zero; the id list is then filled in the
    * select's order, and each id is fetched through the shared reader. Returns 0 for no stocks, -1
    * on a query error and 1 otherwise, and the shared connection is closed in every case.
    */
   private int ReadAllResume(String strSelectCount, String strSelect)
     {    int stockcount=0;
    	  Long beginTime=(long) 0;  	
    	    Long endTime=(long)0;
    	    try{
    	    	 beginTime=System.currentTimeMillis();
    	    	pscount=sr.sdc.con.prepareStatement(strSelectCount);
  		        rscount=pscount.executeQuery();
  		          if(rscount.next())
  		       {String s=rscount.getString(1);
  		        stockcount=Integer.parseInt(s);
  		       }  		   
  		          if(stockcount<=0)
  		          {System.out.println("没有任何股票。");
  		         
  		         return 0;}
  		         ArrayList<String> al=new ArrayList<String>(stockcount); 
  		          
  		          psselect=sr.sdc.con.prepareStatement(strSelect);
  		          rsselect=psselect.executeQuery();
  		         while(rsselect.next())
  		         {al.add(rsselect.getString("stockid"));
  		         }
  		       	System.out.println("批量数据更新开始...");
                  System.out.println("共有"+stockcount+"只股票。");    
		      System.out.println(""); 
		      System.out.println("开始时间:"+(new Date())); 
		           
		      int i=0; 
		       Iterator<String> it=al.iterator();
		      while(it.hasNext())
		      {    sr.StockIdStr=it.next();
		             sr.currentdate=new Date();
		              
		      		sr.StockRead(HttpStr);
		      		 i++;
		     	System.out.println("第"+i+"只股票("+sr.StockIdStr+")完成。\n");
		      		 
		      }
      	
    	      }
    	     catch(SQLException e){
    	      	System.out.println("批量更新数据库出错了。"+e.getMessage());
    	     	 return -1;
    	      	 }
    	    finally{sr.SdcClose();}
    	  

    	 // Skipped on the 0 and -1 returns; beginTime was set when the try began.
    	 endTime=System.currentTimeMillis();
    	System.out.println("批量数据更新完毕，共运行了:"+(endTime-beginTime)/1000+"秒。");
    	System.out.println("结束时间:"+(new Date()));   
 
		return 1; 
 
   	  

      }
   /**
    * StockRead sets resumeupdate to 'Y' for each stock it commits. Resetting every row to 'N' here
    * means a stopped ALL run can be finished with RESUME. If the reset fails, the full fetch still
    * runs.
    */
   private void Mystockexcute(String[] args)
        {if(args[0].equals("ALL"))
           {try
        	 	{psupdate=sr.sdc.con.prepareStatement("update stock_updatedate set resumeupdate='N' ");
	             psupdate.executeUpdate();
	             }
	          catch(SQLException e)
	            {System.out.println("更新股票续传状态出错。"+e.getMessage());}
         
               String strSelectCount="select count(stockid) as stockcount from stock.stock_updatedate";	
		     String strSelect="select stockid from stock.stock_updatedate order by stockid asc";
		     
		      
		      this.ReadAllResume(strSelectCount, strSelect);
   	    }
   	 
   	 else if(args[0].equals("RESUME"))
   	   { String strSelectCount="select count(stockid) as stockcount from stock.stock_updatedate where resumeupdate='N'";	
		     String strSelect="select stockid from stock.stock_updatedate where resumeupdate='N' order by stockid asc";
		     
		     this.ReadAllResume(strSelectCount, strSelect);
   	    }
     
     else if(args[0].equals("INIT"))
       {  sr.SdcClose();// 初始化用自己的连接
          if(args.length<=1){
           System.out.println("请输入要读取的股票代码文件。\n\t(运行格式为java -jar Mystock.jar init 股票代码文件\n\t股票代码文件名必须是sh.txt或sz.txt。)");
           return;}
           //初始化股票数据程序
              InitStockData isd=new InitStockData();
              int i=isd.stockreadInitData(args[1]);
              // Maps stockreadInitData's codes: 1 success, 0 file problem, -1 database error, -2
              // unparsable line.
              if(i==1)
              { System.out.println("初始化股票数据成功。");}
              else if(i==0)
              { System.out.println("读取股票数据文件失败，请检查输入的文件名是否正确。");}
             else if(i==-1)
             { System.out.println("操纵数据库失败。\n\t请看上面的错误信息，检查代码表是否有重复的代码或超长的代码。\n\t股票id长度不超过6位，中文名称汉字不超过6个汉字。");}
             else if(i==-2)
             {System.out.println("解析正则表达式失败。");}
      }
     
     else
   	 { sr.StockIdStr=args[0];
		  sr.currentdate=new Date();
		  sr.StockRead(HttpStr);
		 
		  sr.SdcClose();}
	
		
     
     }//end excute

	public static void main(String[] args) throws  SQLException
    {  
    	
         // StockRead appends the id and an ".ss" or ".sz" suffix to this base.
         String str=System.getProperty("stock.url","http://table.finance.yahoo.com/table.csv?s=");
        System.out.println("股票数据抓取程序V1.0");
        System.out.println(""); 
         if(args.length<=0)
         {System.out.println("请输入参数:");
           System.out.println("1.all->读入所有的股票数据\n\t(运行格式为java -jar Mystock.jar all)");
           System.out.println("2.resume->从上次中断的地方读入后续股票数据\n\t(运行格式为java -jar Mystock.jar resume)");
           System.out.println("3.股票代码(如600000)->读入指定的股票数据\n\t(运行格式为java -jar Mystock.jar 600000)");
           System.out.println("4.init->初始化股票代码信息\n\t(运行格式为java -jar Mystock.jar init 股票代码文件)");
           return ;} 
         
         Mystock ms=new Mystock(str);
       // sr must be set before Mystockexcute, because every branch uses it.
       ms.sr=new StockReadFromHttp();
         // Makes the keywords case-insensitive; a numeric stock id is unchanged.
         args[0]=args[0].toUpperCase();
         ms.Mystockexcute(args);
        
     }//end main

}// end Mystock
