/*
 * Builds a group record from one of two JSON shapes, and the presence of a "code" key picks the
 * shape. The "code" shape uses other key names (fullname, avatar_thumb, type, joined_at,
 * is_verified) and derives group_type, is_added and attestation_status from them. The other shape
 * reads those values under their own names. Both paths fill distance twice from one key, once as
 * text and once as a double. Getters expose the result; only attestation_status and relation have
 * setters.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class NearGroup extends BaseRequest{
	private String id;
	private String uid;//群的UID
	
	public int getAttestation_status() {
		return attestation_status;
	}

	public void setAttestation_status(int attestation_status) {
		this.attestation_status = attestation_status;
	}

	//验证显示，1显示 0不显示
	private int attestation_status;
	
	private String group_avatar;
	private String group_avatar_large;
	
	private String group_pinyin;
	private String location;
	private String group_name;
	private String group_code;
	
	private String easemob_groupid;
	private int group_type;
	private String initiator;/**群主*/
	private String is_added;
	private String distance;
	/**
	 * Numeric form of the same "distance" key that fills distance.
	 */
	private double distance_d;
	
	private String relation;
	
	
	public NearGroup( JSONObject ret ) throws DataParseException 
	{
		if( null != ret )
		{
			try
			{
				// The presence of "code" alone decides the branch. On this path uid, group_pinyin
				// and easemob_groupid are never assigned and stay null.
				if(ret.has("code")){
					// The id is read as an int here and turned into text, so both branches store a
					// String. For example, 42 becomes "42".
					id = String.valueOf(getInt( ret, "id"));
					
					group_avatar = get( ret, "avatar_thumb" );
					group_avatar_large = get( ret ,"avatar");
					
					group_name = get( ret, "fullname" );
					group_code = get( ret, "code" );
					
					initiator = get( ret ,"initiator");
					location = get( ret ,"location");
					distance = get( ret, "distance" );
					relation = get(ret,"relation");
					distance_d = getdouble( ret,"distance");
					// Only the exact type "company" maps to group_type 2. Any other type value
					// gives 0.
					if("company".equals(get(ret,"type"))){
						group_type = 2;
					} else {
						group_type=0;
					}
					
					String joined_at=get( ret,"joined_at");
					// is_added becomes "0" when joined_at is null-like by isNull or starts with
					// "0" (for example "0" itself). Otherwise it becomes "1".
					if(isNull(joined_at) || joined_at.startsWith("0")){
						is_added="0";
					} else {
						is_added="1";
					}
					
					// isNull runs first, so a missing or JSON-null is_verified gives 0 instead of
					// reaching getBoolean. Otherwise true gives 1 and false gives 0.
					if(!ret.isNull("is_verified")){
						if(ret.getBoolean("is_verified")){
							attestation_status = 1;
						} else {
							attestation_status = 0;
						}
					} else {
						attestation_status = 0;
					}
				} else {
					// In this shape the keys match the field names, and group_type and
					// attestation_status are stored as the ints sent.
					id = get( ret, "id" );
					uid  = get( ret, "uid" );
					
					group_avatar = get( ret, "group_avatar" );
					group_avatar_large = get( ret ,"group_avatar_large");
					
					group_name = get( ret, "group_name" );
					group_pinyin = get(ret, "group_pinyin");
					
					initiator =get( ret ,"initiator");
					group_code = get( ret, "group_code" );
					is_added = get( ret ,"is_added");
					location = get( ret ,"location");
					distance = get( ret, "distance" );
					distance_d =getdouble( ret,"distance");
					
					easemob_groupid = get(ret,"easemob_groupid");
					group_type = getInt( ret,"group_type");
					attestation_status = getInt(ret, "attestation_status");
				}
				
				log_i( toString() );
			}
			catch( JSONException e )
			{
				throw new DataParseException( e );
			}
		}
		
	}
	
	@Override
	public String toString()
	{
		return "NearGroup [id=" + id + ", group_name="
				+ group_name + "]";
	}
	
	public String getid() {
		return id;
	}
	
	public String getuid() {
		return uid;
	}

	public String getgroup_avatar() {
		return group_avatar;
	}
	
	public String getgroup_avatar_large(){
		return group_avatar_large;
	}
	
	public String getgroup_pinyin() {
		return group_pinyin;
	}
	

	
	public String getgroup_name() {
		return group_name;
	}
	
	public String getgroup_code() {
		return group_code;
	}
	
	public String getdistance() {
		return distance;
	}
	
	public String geteasemob_groupid() {
		return easemob_groupid;
	}


	public String getis_added() {
		return is_added;
	}

	public String getlocation() {
		return location;
	}
	public int getGroup_type() {
		return group_type;
	}
	
	public String getInitiator() {
		return initiator;
	}

	public double getDistance_d() {
		return distance_d;
	}

	/**
	 * Returns "" in place of null, so callers need no null check, even though setRelation can
	 * still store null.
	 */
	public String getRelation() {
		if(relation==null){
			return "";
		}
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

}
