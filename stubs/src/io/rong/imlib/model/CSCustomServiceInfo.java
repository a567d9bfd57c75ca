// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imlib.model;

public class CSCustomServiceInfo {
	private String nickName;

	public String getNickName() { return nickName; }

	public static class Builder {
		private String nickName;

		public Builder nickName(String nickName) {
			this.nickName = nickName;
			return this;
		}

		public CSCustomServiceInfo build() {
			CSCustomServiceInfo info = new CSCustomServiceInfo();
			info.nickName = nickName;
			return info;
		}
	}
}
