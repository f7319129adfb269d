/*
 * Adds output-parameter access on top of the prepared statement. Registering an output parameter
 * records its SQL type by position, and of the getters only wasNull, getString, getInt and
 * getObject by index read from outParams. Every other getter returns a fixed null, zero or false.
 * Every method addressed by parameter name stores nothing and returns nothing beyond such a
 * default.
 */
package sgcc.nds.jdbc.driver;

import java.io.*;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

public class NdsCallableStatement extends NdsPreparedStatement implements CallableStatement {
	/**
	 * Adds nothing to prepared-statement setup; outTypes and outParams, used below, are inherited
	 * from NdsPreparedStatement.
	 */
	public NdsCallableStatement(NdsConnection conn, String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		super(conn, sql, resultSetType, resultSetConcurrency, resultSetHoldability, 1);
	}

	/**
	 * Converts the 1-based JDBC index to a 0-based slot, so index 1 writes outTypes[0]. An index
	 * of 0, or one past the array's length, throws ArrayIndexOutOfBoundsException rather than
	 * SQLException. Registering the same index again overwrites the earlier type.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType) { outTypes[parameterIndex - 1] = sqlType; }
	/**
	 * The scale is dropped; only the SQL type is recorded.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType,
			int scale) { registerOutParameter(parameterIndex, sqlType); }
	/**
	 * Delegates to outParams. The getters here that return fixed values never read outParams, so
	 * they leave whatever state wasNull reports unchanged.
	 */
	public boolean wasNull() throws SQLException { return outParams.wasNull(); }
	/**
	 * Passes the 1-based index to outParams unchanged, unlike registerOutParameter, which
	 * subtracts one.
	 */
	public String getString(int parameterIndex) throws SQLException { return outParams.getString(parameterIndex); }
	/**
	 * Returns false whatever type was registered at this index and whatever the statement
	 * produced.
	 */
	public boolean getBoolean(int parameterIndex) { return false; }
	public byte getByte(int parameterIndex) { return 0; }
	public short getShort(int parameterIndex) { return 0; }
	public int getInt(int parameterIndex) throws SQLException { return outParams.getInt(parameterIndex); }
	public long getLong(int parameterIndex) { return 0; }
	public float getFloat(int parameterIndex) { return 0; }
	public double getDouble(int parameterIndex) { return 0; }
	public BigDecimal getBigDecimal(int parameterIndex, int scale) { return null; }
	public byte[] getBytes(int parameterIndex) { return null; }
	public Date getDate(int parameterIndex) { return null; }
	public Time getTime(int parameterIndex) { return null; }
	public Timestamp getTimestamp(int parameterIndex) { return null; }
	/**
	 * The only untyped read that reaches outParams; the overloads taking a type map or a target
	 * class return null instead.
	 */
	public Object getObject(int parameterIndex) throws SQLException { return outParams.getObject(parameterIndex); }
	public BigDecimal getBigDecimal(int parameterIndex) { return null; }
	public Object getObject(int parameterIndex, Map<String, Class<?>> map) { return null; }
	public Ref getRef(int parameterIndex) { return null; }
	public Blob getBlob(int parameterIndex) { return null; }
	public Clob getClob(int parameterIndex) { return null; }
	public Array getArray(int parameterIndex) { return null; }
	public Date getDate(int parameterIndex, Calendar cal) { return null; }
	public Time getTime(int parameterIndex, Calendar cal) { return null; }
	public Timestamp getTimestamp(int parameterIndex, Calendar cal) { return null; }
	/**
	 * The type name is dropped, as the scale is in the overload above.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType,
			String typeName) { registerOutParameter(parameterIndex, sqlType); }
	/**
	 * Registration by name records nothing, so outTypes holds only the positions registered by
	 * index.
	 */
	public void registerOutParameter(String parameterName, int sqlType) {}
	public void registerOutParameter(String parameterName, int sqlType, int scale) {}
	public void registerOutParameter(String parameterName, int sqlType, String typeName) {}
	public URL getURL(int parameterIndex) { return null; }
	/**
	 * Setters by parameter name have empty bodies: the value is not kept anywhere and no exception
	 * is raised.
	 */
	public void setURL(String parameterName, URL val) {}
	public void setNull(String parameterName, int sqlType) {}
	public void setBoolean(String parameterName, boolean x) {}
	public void setByte(String parameterName, byte x) {}
	public void setShort(String parameterName, short x) {}
	public void setInt(String parameterName, int x) {}
	public void setLong(String parameterName, long x) {}
	public void setFloat(String parameterName, float x) {}
	public void setDouble(String parameterName, double x) {}
	public void setBigDecimal(String parameterName, BigDecimal x) {}
	public void setString(String parameterName, String x) {}
	public void setBytes(String parameterName, byte[] x) {}
	public void setDate(String parameterName, Date x) {}
	public void setTime(String parameterName, Time x) {}
	public void setTimestamp(String parameterName, Timestamp x) {}
	public void setAsciiStream(String parameterName, InputStream x, int length) {}
	public void setBinaryStream(String parameterName, InputStream x, int length) {}
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) {}
	public void setObject(String parameterName, Object x, int targetSqlType) {}
	public void setObject(String parameterName, Object x) {}
	public void setCharacterStream(String parameterName, Reader reader, int length) {}
	public void setDate(String parameterName, Date x, Calendar cal) {}
	public void setTime(String parameterName, Time x, Calendar cal) {}
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) {}
	public void setNull(String parameterName, int sqlType, String typeName) {}
	/**
	 * Getters by parameter name return null, zero or false without consulting outParams.
	 */
	public String getString(String parameterName) { return null; }
	public boolean getBoolean(String parameterName) { return false; }
	public byte getByte(String parameterName) { return 0; }
	public short getShort(String parameterName) { return 0; }
	public int getInt(String parameterName) { return 0; }
	public long getLong(String parameterName) { return 0; }
	public float getFloat(String parameterName) { return 0; }
	public double getDouble(String parameterName) { return 0; }
	public byte[] getBytes(String parameterName) { return null; }
	public Date getDate(String parameterName) { return null; }
	public Time getTime(String parameterName) { return null; }
	public Timestamp getTimestamp(String parameterName) { return null; }
	public Object getObject(String parameterName) { return null; }
	public BigDecimal getBigDecimal(String parameterName) { return null; }
	public Object getObject(String parameterName, Map<String, Class<?>> map) { return null; }
	public Ref getRef(String parameterName) { return null; }
	public Blob getBlob(String parameterName) { return null; }
	public Clob getClob(String parameterName) { return null; }
	public Array getArray(String parameterName) { return null; }
	public Date getDate(String parameterName, Calendar cal) { return null; }
	public Time getTime(String parameterName, Calendar cal) { return null; }
	public Timestamp getTimestamp(String parameterName, Calendar cal) { return null; }
	public URL getURL(String parameterName) { return null; }
	/**
	 * Row ids, national strings, character streams, NClob and SQLXML reads all return null,
	 * whether addressed by index or by name.
	 */
	public RowId getRowId(int parameterIndex) { return null; }
	public RowId getRowId(String parameterName) { return null; }
	public void setRowId(String parameterName, RowId x) {}
	public void setNString(String parameterName, String value) {}
	public void setNCharacterStream(String parameterName, Reader value, long length) {}
	public void setNClob(String parameterName, NClob value) {}
	public void setClob(String parameterName, Reader reader, long length) {}
	public void setBlob(String parameterName, InputStream inputStream, long length) {}
	public void setNClob(String parameterName, Reader reader, long length) {}
	public NClob getNClob(int parameterIndex) { return null; }
	public NClob getNClob(String parameterName) { return null; }
	public void setSQLXML(String parameterName, SQLXML xmlObject) {}
	public SQLXML getSQLXML(int parameterIndex) { return null; }
	public SQLXML getSQLXML(String parameterName) { return null; }
	public String getNString(int parameterIndex) { return null; }
	public String getNString(String parameterName) { return null; }
	public Reader getNCharacterStream(int parameterIndex) { return null; }
	public Reader getNCharacterStream(String parameterName) { return null; }
	public Reader getCharacterStream(int parameterIndex) { return null; }
	public Reader getCharacterStream(String parameterName) { return null; }
	public void setBlob(String parameterName, Blob x) {}
	public void setClob(String parameterName, Clob x) {}
	public void setAsciiStream(String parameterName, InputStream x, long length) {}
	public void setBinaryStream(String parameterName, InputStream x, long length) {}
	public void setCharacterStream(String parameterName, Reader reader, long length) {}
	public void setAsciiStream(String parameterName, InputStream x) {}
	public void setBinaryStream(String parameterName, InputStream x) {}
	public void setCharacterStream(String parameterName, Reader reader) {}
	public void setNCharacterStream(String parameterName, Reader value) {}
	public void setClob(String parameterName, Reader reader) {}
	public void setBlob(String parameterName, InputStream inputStream) {}
	public void setNClob(String parameterName, Reader reader) {}
	/**
	 * Typed getObject returns null in both its index and name forms, so the Class argument is
	 * never consulted.
	 */
	public <T> T getObject(int parameterIndex, Class<T> type) { return null; }
	public <T> T getObject(String parameterName, Class<T> type) { return null; }
}
