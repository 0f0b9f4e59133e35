/*
 * Describes a server endpoint on top of ServerAddress by adding four integer codes: network type,
 * carrier, fee state and server role. setType, setOperator, setF and setServerType each accept
 * only values listed in their matching array and store the UNKNOWN code otherwise. The constructor
 * stores its server type unchecked. Static lookups turn the codes into Chinese or English labels,
 * and toString uses the Chinese ones. Equality and hashing use the superclass identity plus the
 * server role only.
 */
package com.elveza.android.network.server;

public class EmBaseServer extends ServerAddress {

	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_MOBILE = 1; // 流量
	public static final int TYPE_WIFI = 2;
	public static final int[] TYPES = new int[]{TYPE_MOBILE, TYPE_WIFI};
	
	public static final int OPERATOR_UNKNOWN = 0;
	public static final int OPERATOR_YD = 1; // 移动 ChinaMobile
	public static final int OPERATOR_WT = 2; // 网通
	public static final int OPERATOR_DX = 3; // 电信 ChinaTelecom
	public static final int OPERATOR_TT = 4; // 铁通
	public static final int OPERATOR_JYW = 5; // 教育网
	public static final int OPERATOR_TEST = 9; // 测试网
	public static final int[] OPERATORS = new int[]{OPERATOR_YD, OPERATOR_WT, OPERATOR_DX, OPERATOR_TT, OPERATOR_JYW, OPERATOR_TEST};
	
	public static final int F_UNKNOWN = 0;
	public static final int F_FEE = 1; // 收费
	public static final int F_FREE = 2; // 免费
	
	public static final int SERVER_TYPE_UNKNOWN = 0;
	public static final int SERVER_TYPE_LINUX = 1; // 沪深A股
	public static final int SERVER_TYPE_WINDOWS = 2; // 外盘
	public static final int SERVER_TYPE_INFO = 3; // 信息数据
	public static final int SERVER_TYPE_HISTORY = 4; // 历史数据
	public static final int SERVER_TYPE_PUSH = 5; // 推送
	public static final int SERVER_TYPE_PASSPORT = 6; // 通行证
	public static final int SERVER_TYPE_HTTP = 8; // 使用http的服务器列表
	/**
	 * FS sits among the server-type constants but is the fee list that setF checks against.
	 */
	public static final int[] FS = new int[]{F_FEE, F_FREE};
	/**
	 * SERVER_TYPE_HTTP and JJ_SERVER_TYPE_DEFAULT are absent here, so setServerType(8) or
	 * setServerType(11) stores 0, although the constructor and both name lookups accept them.
	 */
	public static final int[] SERVER_TYPES = new int[]{SERVER_TYPE_LINUX, SERVER_TYPE_WINDOWS, SERVER_TYPE_INFO, SERVER_TYPE_HISTORY, SERVER_TYPE_PUSH, SERVER_TYPE_PASSPORT};

	public static final int JJ_SERVER_TYPE_DEFAULT = 11; // 基金
	public static final int[] JJ_SERVER_TYPES = new int[]{JJ_SERVER_TYPE_DEFAULT};

	private int type; // 网络类型 MOBILE、WIFI
	private int operator; // 运营商 移动、网通、电信、铁通
	private int feeState; // 收费(1)、免费(2)
	private int serverType; // 服务器类型 沪深等

	/**
	 * Stores serverType as given, without the SERVER_TYPES check that setServerType applies; type,
	 * operator and fee state start at 0, their UNKNOWN code.
	 */
	public EmBaseServer(String address, int port, int serverType) {
		super(address, port);
		this.serverType = serverType;
	}

	/**
	 * Linear scan of SERVER_TYPES: a match is stored, otherwise 0; for example 5 stays 5, while 7
	 * becomes 0.
	 */
	public void setServerType(int serverType) {
		for (int type : SERVER_TYPES) {
			if (type == serverType) {
				this.serverType = serverType;
				return;
			}
		}
		this.serverType = SERVER_TYPE_UNKNOWN;
	}
	public int getServerType() {
		return this.serverType;
	}
	
	public void setType(int type) {
		for (int t : TYPES) {
			if (type == t) {
				this.type = type;
				return;
			}
		}
		this.type = TYPE_UNKNOWN;
	}

	public void setOperator(int operator) {
		for (int o : OPERATORS) {
			if (operator == o) {
				this.operator = operator;
				return;
			}
		}
		this.operator = OPERATOR_UNKNOWN;
	}

	/**
	 * Only 1 and 2 are kept; for example setF(3) leaves feeState at F_UNKNOWN.
	 */
	public void setF(int f) {
		for (int fee : FS) {
			if (f == fee) {
				this.feeState = f;
				return;
			}
		}
		this.feeState = F_UNKNOWN;
	}

	public int getF() {
		return this.feeState;
	}

	
	public int getType() {
		return this.type;
	}
	public int getOperator() {
		return this.operator;
	}
	
	@Override
	public String toString() {
		// The suffix starts with "][" and is appended after super.toString(); the network type is
		// not printed, and unknown codes fall through to the default labels.
		StringBuffer sb = new StringBuffer();
		sb.append("][运营商:"); sb.append(getOperatorName(operator));
		sb.append("][计费情况:");
		switch (feeState) {
		case F_FEE:
			sb.append("收费");
			break;
		case F_FREE:
			sb.append("免费");
			break;
		default :
			sb.append("未知");
			break;
		}
		sb.append("][服务器类型:"); sb.append(getServerChineseName(serverType));
		sb.append("]");
		return super.toString() + sb.toString();
	}
	
	public static String getNetTypeName(int type) {
		String type_name = "未知网络";
		switch (type) {
		case TYPE_MOBILE:
			type_name = "移动网络";
			break;
		case TYPE_WIFI:
			type_name = "无线网络";
			break;
		}
		return type_name;
	}

	/**
	 * Returns one-character short labels, or the unknown label for any unlisted code, including 0.
	 */
	public static String getOperatorName(int operator) {
		String operator_name = "未知";
		switch (operator) {
		case OPERATOR_DX:
			operator_name = "电";//信
			break;
		case OPERATOR_TT:
			operator_name = "铁";//通
			break;
		case OPERATOR_WT:
			operator_name = "网";//通
			break;
		case OPERATOR_YD:
			operator_name = "移";//动
			break;
		case OPERATOR_JYW:
			operator_name = "教";
			break;
		case OPERATOR_TEST:
			operator_name = "测";
			break;
		}
		return operator_name;
	}
	/**
	 * English lower-case role names; unlike SERVER_TYPES this switch also covers 8 and 11, and
	 * anything else yields "unknown".
	 */
	public static String getServerName(int serverType) {
		String server_type_name = "unknown";
		switch (serverType) {
		case SERVER_TYPE_LINUX:
			server_type_name = "linux";
			break;
		case SERVER_TYPE_WINDOWS:
			server_type_name = "windows";
			break;
		case SERVER_TYPE_INFO:
			server_type_name = "info";
			break;
		case SERVER_TYPE_HISTORY:
			server_type_name = "history";
			break;
		case SERVER_TYPE_PUSH:
			server_type_name = "push";
			break;
		case SERVER_TYPE_PASSPORT:
			server_type_name = "passport";
			break;
		case SERVER_TYPE_HTTP:
			server_type_name = "http";
			break;
		case JJ_SERVER_TYPE_DEFAULT:
			server_type_name = "jj";
			break;
		}		
		
		return server_type_name;
	}
	
	/**
	 * Same mapping as getServerName but with Chinese labels; toString uses this one.
	 */
	public static String getServerChineseName(int serverType) {
		String server_type_name = "未知";
		switch (serverType) {
		case SERVER_TYPE_LINUX:
			server_type_name = "沪深行情";
			break;
		case SERVER_TYPE_WINDOWS:
			server_type_name = "外盘行情";
			break;
		case SERVER_TYPE_INFO:
			server_type_name = "资讯";
			break;
		case SERVER_TYPE_HISTORY:
			server_type_name = "历史";
			break;
		case SERVER_TYPE_PUSH:
			server_type_name = "推送";
			break;
		case SERVER_TYPE_PASSPORT:
			server_type_name = "通行证";
			break;
		case SERVER_TYPE_HTTP:
			server_type_name = "http";
			break;
		case JJ_SERVER_TYPE_DEFAULT:
			server_type_name = "基金";
			break;
		}
		
		return server_type_name;
	}
	
	public String getOperatorName() {
		return getOperatorName(this.operator);
	}
	
	
	
	
	/**
	 * Mixes only serverType into the superclass hash, matching equals, which also ignores type,
	 * operator and fee state.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + serverType;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Address and port comparison is left to the superclass first; the getClass check then
		// keeps an EmBaseServer from ever equalling a subclass instance such as EmServerInfo.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		EmBaseServer other = (EmBaseServer) obj;
		if (serverType != other.serverType)
			return false;
		return true;
	}

	
	
	
}
