/*
 * Opens a JDBC connection to the local MySQL database "stock" as root, with the password from the
 * stock.db.password system property. A failure only prints a message and leaves con null.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/*

数据库信息类

*/
public class StockDbConn
{ Connection  con;
	
	StockDbConn()
	{  try
	{
		Class.forName("com.mysql.jdbc.Driver");
	}
	catch(Exception e)
	{
		System.out.println("无法载入JDBC驱动程序");
	}

	try
	{
		con=DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/stock","root",System.getProperty("stock.db.password","PASSWORD_PLACEHOLDER"));
		
	}
	catch(SQLException e)
	{
		System.out.println("SQL异常:"+e.getMessage());
	}
	}
	
}
