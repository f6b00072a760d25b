/*
 * Describes the player's role: ids, type, creation time, level, server, zone, party and profile
 * fields. WhaleSdk keeps one while a role is logged in. It puts the role in login, recharge,
 * custom event and heartbeat messages, and takes the account id from uid when that is non-empty.
 */
package app.model;

import java.util.Date;

public class RoleInfo {
	
	private String uid;
	private String roleId;
	private String roleType;
	/**
	 * A Date rather than a String; toString prints it through Date.toString.
	 */
	private Date roleCreateTime;
	private String roleLevel;
	private String roleVipLevel;
	private String serverId;
	private String zoneId;
	private String roleName;
	private String serverName;
	private String zoneName;
	private String partyName;
	private String gender;
	private String balance;
	private String ageInGame;
	private String accountAgeInGame;
	private String roleFigure;
	private String ext;

	/**
	 * Every field is set to null except ageInGame and accountAgeInGame. Those two default to null
	 * anyway, so a new instance has all fields null.
	 */
	public RoleInfo() {
		this.uid = null;
		this.roleId = null;
		this.roleType = null;
		this.roleCreateTime = null;
		this.roleLevel = null;
		this.roleVipLevel = null;
		this.serverId = null;
		this.zoneId = null;
		this.roleName = null;
		this.serverName = null;
		this.zoneName = null;
		this.partyName = null;
		this.gender = null;
		this.balance = null;
		this.roleFigure = null;
		this.ext = null;
	}

	public String getAccountAgeInGame() {
		return this.accountAgeInGame;
	}

	public String getAgeInGame() {
		return this.ageInGame;
	}

	public String getExt() {
		return this.ext;
	}

	public String getGender() {
		return this.gender;
	}

	public String getPartyName() {
		return this.partyName;
	}

	public String getRoleFigure() {
		return this.roleFigure;
	}

	/**
	 * WhaleSdk.onRoleLogin uses this in the warning it logs when a role is already logged in.
	 */
	public String getRoleId() {
		return this.roleId;
	}

	public String getRoleLevel() {
		return this.roleLevel;
	}

	public String getRoleName() {
		return this.roleName;
	}

	public String getRoleType() {
		return this.roleType;
	}

	public String getRoleVipLevel() {
		return this.roleVipLevel;
	}

	public String getServerId() {
		return this.serverId;
	}

	public String getServerName() {
		return this.serverName;
	}

	/**
	 * A non-empty uid becomes the SDK's accountId when the role logs in.
	 */
	public String getUid() {
		return this.uid;
	}

	public String getZoneId() {
		return this.zoneId;
	}

	public String getZoneName() {
		return this.zoneName;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(String level) {
		this.roleLevel = level;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		// Produces "RoleInfo [uid=..., roleId=..., ...]" with ", " separators; null fields print
		// as "null".
		StringBuilder sb = new StringBuilder();
		sb.append("RoleInfo [").append("uid=").append(this.uid);
		sb.append(", roleId=").append(this.roleId);
		sb.append(", roleType=").append(this.roleType);
		sb.append(", roleCreateTime=").append(this.roleCreateTime);
		sb.append(", roleLevel=").append(this.roleLevel);
		sb.append(", roleVipLevel=").append(this.roleVipLevel);
		sb.append(", serverId=").append(this.serverId);
		sb.append(", zoneId=").append(this.zoneId);
		sb.append(", roleName=").append(this.roleName);
		sb.append(", serverName=").append(this.serverName);
		sb.append(", zoneName=").append(this.zoneName);
		sb.append(", partyName=").append(this.partyName);
		sb.append(", gender=").append(this.gender);
		sb.append(", balance=").append(this.balance);
		sb.append(", ageInGame=").append(this.ageInGame);
		sb.append(", accountAgeInGame=").append(this.accountAgeInGame);
		sb.append(", roleFigure=").append(this.roleFigure);
		sb.append(", ext=").append(this.ext);
		sb.append("]");
		return sb.toString();
	}
}
