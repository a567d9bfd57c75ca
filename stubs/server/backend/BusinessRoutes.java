// Backend stand-in routes for the business part: media accounts (open, centre, articles, follows, likes, blocks,
// visitors, fans, potential clients; company media accounts and their data centre), CRM customers (added by hand or from
// the phone book, the follow-up list), the business directory search, its company records and trademarks, and the
// paid export of its companies, the info stream's channels and feed. Accounts live in "media_accounts", articles in "media_articles",
// follows in "media_attention", visits in "media_visits".
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class BusinessRoutes {
	private BusinessRoutes() {
	}

	static void register(Backend b) {
		Store store = b.store;
		registerPageRequests(b);
		// The user's media accounts, as the "me" tab and the publishing screens read them.
		b.on("/app/company/center", r -> {
			JSONObject account = store.first("media_accounts", "user_id", r.get("user_id"));
			JSONArray companies = new JSONArray();
			for (JSONObject c : store.find("media_companies", c -> !companyRole(store, c, r.get("user_id")).isEmpty()))
				companies.put(company(store, c, r.get("user_id")));
			return Reply.data(new JSONObject()
					.put("user", account == null ? JSONObject.NULL : personal(store, account))
					.put("company", companies)
					.put("allcompanys", new JSONArray()));
		});
		// A company's media account ("media_companies": company_id, company_name, user_id of the
		// member who opened it). Its page seen by an outsider counts as a visit ("media_visits" by
		// company_id); the data centre counts the visitors and lists them.
		b.on("/app/company/companyOpen", r -> {
			if (store.first("media_companies", "company_id", r.get("company_id")) == null)
				store.insert("media_companies", new JSONObject().put("company_id", r.get("company_id")).put("company_name", r.get("company_name"))
						.put("avatar", r.get("avatar")).put("user_id", r.get("user_id")).put("abstract", "").put("createtime", now()));
			return Reply.data(new JSONObject());
		});
		b.on("/app/company/companyDetail", r -> {
			JSONObject c = store.first("media_companies", "company_id", r.get("company_id"));
			if (c == null) return Reply.fail("企业媒体号不存在");
			if (companyRole(store, c, r.get("user_id")).isEmpty())
				store.insert("media_visits", new JSONObject().put("company_id", r.get("company_id")).put("visitor_id", r.get("user_id")).put("createtime", now()));
			return Reply.data(company(store, c, r.get("user_id")));
		});
		b.on("/app/company/list", r -> Reply.data(praised(store, pinnedFirst(store.find("media_articles", a -> a.optString("company_id").equals(r.get("company_id")))), r.get("user_id"))));
		b.on("/app/company/otherList", r -> Reply.data(praised(store, pinnedFirst(store.find("media_articles", a -> a.optString("company_id").equals(r.get("other_id")))), r.get("user_id"))));
		// A company account's authors: the member who opened it (type "1") and those made authors ("media_company_framers", type "0").
		b.on("/app/company/framer", r -> {
			JSONArray authors = new JSONArray();
			JSONObject c = store.first("media_companies", "company_id", r.get("company_id"));
			List<String> ids = new ArrayList<>();
			if (c != null) ids.add(c.optString("user_id"));
			for (JSONObject f : store.find("media_company_framers", f -> f.optString("company_id").equals(r.get("company_id")))) ids.add(f.optString("user_id"));
			for (String id : ids) {
				JSONObject u = store.first("users", "id", id);
				if (u != null) authors.put(new JSONObject().put("userId", id).put("userName", u.optString("nickname")).put("avatar", u.optString("avatar"))
						.put("businessId", r.get("company_id")).put("type", authors.length() == 0 ? "1" : "0")
						.put("articleNum", String.valueOf(store.find("media_articles", a -> id.equals(a.optString("author_id")) && a.optString("company_id").equals(r.get("company_id"))).size())));
			}
			return Reply.data(authors);
		});
		b.on("/app/company/companyData", r -> Reply.data(new JSONObject()
				.put("client_count", String.valueOf(visitors(store, r.get("company_id"), "").size()))
				.put("yester_client_count", String.valueOf(visitors(store, r.get("company_id"), yesterday()).size()))
				.put("potential_count", String.valueOf(store.find("media_potential_clients", p -> p.optString("company_id").equals(r.get("company_id"))).size()))
				.put("yeserter_potential_count", String.valueOf(store.find("media_potential_clients", p -> p.optString("company_id").equals(r.get("company_id"))
						&& p.optString("createtime").startsWith(yesterday())).size()))));
		b.on("/app/company/clientCount", r -> visitorList(store, r, ""));
		// A company's potential clients: people who got in touch through one of its articles
		// ("media_potential_clients": company_id, client_id, item_title, createtime).
		b.on("/app/company/potentialCount", r -> potentialClients(store, r, ""));
		b.on("/app/company/potentialClient", r -> potentialClients(store, r, yesterday()));
		// The info tab's business channel: the directory's companies in the user's city (all when
		// no city is known), a page at a time, each with the newest comment written on its page
		// ("company_comments" by credit_code) and its author's avatar.
		b.on("/app/index/indexv2", r -> {
			String city = r.params.getOrDefault("city", "");
			List<JSONObject> found = store.find("directory_companies", c -> city.isEmpty() || city.equals(c.optString("city", city)));
			JSONArray list = new JSONArray();
			for (JSONObject c : page(found, r)) {
				List<JSONObject> said = store.find("company_comments", x -> x.optString("credit_code").equals(c.optString("creditCode")));
				JSONObject last = said.isEmpty() ? null : said.get(said.size() - 1), author = last == null ? null : store.first("users", "id", last.optString("user_id"));
				list.put(last == null ? c : new JSONObject(c.toString()).put("commentContent", last.optString("content"))
						.put("is_anonymity", last.optString("is_anonymity", "0")).put("userAvatar", author == null ? "" : author.optString("avatar")));
			}
			return Reply.data(new JSONObject().put("service_id", r.params.getOrDefault("service_id", "0")).put("count", found.size()).put("list", list));
		});
		b.on("/app/company/yesterClient", r -> visitorList(store, r, yesterday()));
		b.on("/app/company/userOpen", r -> {
			if (store.first("media_accounts", "user_id", r.get("user_id")) == null) {
				JSONObject user = store.first("users", "id", r.get("user_id"));
				store.insert("media_accounts", new JSONObject().put("user_id", r.get("user_id"))
						.put("user_name", user == null ? r.get("user_id") : user.optString("nickname"))
						.put("avatar", user == null ? "" : user.optString("avatar")).put("abstract", "")
						.put("createtime", now()));
			}
			return Reply.data(new JSONObject());
		});
		b.on("/app/user/center", r -> {
			JSONObject account = store.first("media_accounts", "user_id", r.get("user_id"));
			return Reply.data(account == null ? new JSONObject().put("is_kong", "1") : personal(store, account));
		});
		b.on("/app/user/otherCenter", r -> {
			JSONObject account = store.first("media_accounts", "user_id", r.get("other_id"));
			if (account == null) return Reply.data(new JSONObject().put("is_kong", "1"));
			if (!r.get("other_id").equals(r.get("user_id")))
				store.insert("media_visits", new JSONObject().put("user_id", r.get("other_id")).put("visitor_id", r.get("user_id")).put("createtime", now()));
			boolean mine = following(store, r.get("user_id"), r.get("other_id"));
			boolean theirs = following(store, r.get("other_id"), r.get("user_id"));
			return Reply.data(personal(store, account).put("is_attention", mine ? (theirs ? "2" : "1") : "0")
					.put("is_blacklist", store.find("media_blacklist", k -> k.optString("user_id").equals(r.get("user_id"))
							&& k.optString("blacklist_id").equals(r.get("other_id"))).isEmpty() ? "0" : "1"));
		});
		b.on("/app/media/addImageText", r -> {
			JSONObject account = store.first("media_accounts", "user_id", r.get("user_id"));
			if (account == null) return Reply.fail("未开通媒体号");
			JSONObject article = store.insert("media_articles", new JSONObject().put("author_id", r.get("user_id"))
					.put("user_name", account.optString("user_name")).put("avatar", account.optString("avatar"))
					.put("title", r.get("title")).put("content", r.get("content")).put("type", "0").put("media_type", "1")
					.put("pic", new JSONArray()).put("article_time", now()).put("status", "1"));
			return Reply.data(new JSONObject().put("id", article.get("id")));
		});
		b.on("/app/media/list", r -> Reply.data(praised(store, pinnedFirst(articles(store, r.get("user_id"))), r.get("user_id"))));
		b.on("/app/media/otherList", r -> Reply.data(praised(store, pinnedFirst(articles(store, r.get("other_id"))), r.get("user_id"))));
		// Likes of an article ("media_praises": user_id, item_id): status 1 likes, 2 takes the like back.
		b.on("/app/praise/addPraise", r -> {
			store.remove("media_praises", p -> p.optString("user_id").equals(r.get("user_id")) && p.optString("item_id").equals(r.get("item_id")));
			if ("1".equals(r.get("status")))
				store.insert("media_praises", new JSONObject().put("user_id", r.get("user_id")).put("item_id", r.get("item_id")).put("createtime", now()));
			return Reply.data(new JSONObject().put("status", Integer.parseInt(r.get("status"))));
		});
		// A user's blocked accounts ("media_blacklist": user_id, blacklist_id).
		b.on("/app/blacklist/addBlacklist", r -> {
			store.insert("media_blacklist", new JSONObject().put("user_id", r.get("user_id")).put("blacklist_id", r.get("blacklist_id")).put("createtime", now()));
			return Reply.data(new JSONObject());
		});
		// A follow names the followed account as attention_id (the community's page names its author
		// as author_uuid); status "2" when both follow each other.
		b.on("/app/attention/addAttention", r -> {
			String other = r.get("author_uuid") != null ? r.get("author_uuid") : r.get("attention_id");
			if (!following(store, r.get("user_id"), other))
				store.insert("media_attention", new JSONObject().put("user_id", r.get("user_id")).put("other_id", other).put("createtime", now()));
			return Reply.data(new JSONObject().put("status", following(store, other, r.get("user_id")) ? "2" : "1"));
		});
		b.on("/app/attention/cancleAttention", r -> {
			String other = r.get("author_uuid") != null ? r.get("author_uuid") : r.get("attention_id");
			store.remove("media_attention", row -> row.optString("user_id").equals(r.get("user_id")) && row.optString("other_id").equals(other));
			return Reply.data(new JSONObject().put("status", "0"));
		});
		// CRM customers ("crm_customers"): a company's shared ones carry its company_id, a user's
		// own ones only the user_id. The phone book import asks which mobiles are customers already,
		// then adds the picked contacts in one batch.
		for (String category : new String[] {"enterprise", "personal"}) {
			boolean company = "enterprise".equals(category);
			b.on("/" + category + "/customer/mobile_lists", r -> {
				JSONArray mobiles = new JSONArray();
				for (JSONObject c : store.find("crm_customers", c -> company ? c.optString("company_id").equals(r.get("company_id"))
						: !c.has("company_id") && c.optString("user_id").equals(r.get("user_id")))) mobiles.put(c.optString("mobile"));
				return Reply.data(mobiles);
			});
			b.on("/" + category + "/customer/batch_add", r -> {
				JSONArray customers = new JSONArray(r.get("customers"));
				for (int i = 0; i < customers.length(); i++) {
					JSONObject c = new JSONObject().put("name", customers.getJSONObject(i).optString("name"))
							.put("mobile", customers.getJSONObject(i).optString("mobile")).put("user_id", r.get("user_id")).put("createtime", now());
					if (company) c.put("company_id", r.get("company_id")).put("department_id", r.get("department_id"));
					store.insert("crm_customers", c);
				}
				return Reply.data(new JSONObject().put("count", customers.length()));
			});
		}
		// A customer the CRM page hands over, with the company and department chosen for it.
		b.on("/enterprise/customer/add", r -> {
			JSONObject c = new JSONObject().put("createtime", now());
			for (java.util.Map.Entry<String, String> e : r.params.entrySet())
				if (!java.util.Arrays.asList("sign", "nonce", "timestamp").contains(e.getKey())) c.put(e.getKey(), e.getValue());
			return Reply.data(new JSONObject().put("id", store.insert("crm_customers", c).get("id")));
		});
		// A user's own customers (ids joined by commas) brought into the company.
		b.on("/personal/customer/import_to_company", r -> {
			int moved = 0;
			for (String id : r.get("customer_id").split(",")) {
				JSONObject c = store.first("crm_customers", "id", id.trim());
				if (c != null && !c.has("company_id") && c.optString("user_id").equals(r.get("user_id"))) {
					c.put("company_id", r.get("company_id"));
					moved++;
				}
			}
			return Reply.data(new JSONObject().put("count", moved));
		});
		// The follow-up list: the company's customers (a user's own without a company), type 1 for
		// a company customer, 2 for a personal one. Follow-ups are written on the CRM's pages, which
		// send none here: each customer shows none yet.
		b.on("/enterprise/customer/lists_all", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : store.find("crm_customers", c -> r.get("company_id") != null ? c.optString("company_id").equals(r.get("company_id"))
					: !c.has("company_id") && c.optString("user_id").equals(r.get("user_id"))))
				out.put(new JSONObject().put("id", c.get("id")).put("name", c.optString("name")).put("avatar", c.optString("avatar"))
						.put("type", c.has("company_id") ? "1" : "2").put("follow_up_content", ""));
			return Reply.data(out);
		});
		// A company's registration record and its trademarks ("directory_trademarks" by creditCode), for the directory's company card.
		b.on("/app/company/gongshang", r -> {
			JSONObject c = store.first("directory_companies", "creditCode", r.get("credit_code"));
			return c == null ? Reply.fail("暂无工商信息") : Reply.data(c);
		});
		b.on("/app/company/shangbiao", r -> Reply.data(new JSONArray(store.find("directory_trademarks", t -> t.optString("creditCode").equals(r.get("credit_code"))))));
		// What a user wrote on the directory's company pages (nothing in the app writes it): one row each
		// {user_id, credit_code, company_name, content, create_time, ...} in the table named beside its list and
		// delete. The user's own, a page at a time, with the company's credit code as company_id; the author deletes one.
		String[][] writings = {{"/app/user/questionsIndex", "/app/user/delQuestions", "q_id", "company_questions"},
				{"/app/user/answersIndex", "/app/user/delAnswers", "a_id", "company_answers"},
				{"/app/user/commentIndex", "/app/user/delComment", "comment_id", "company_comments"},
				{"/app/user/replyIndex", "/app/user/delReply", "reply_id", "company_replies"},
				{"/app/user/serviceComment", "/app/serviceComment/delComment", "comment_id", "service_comments"},
				{"/app/user/serviceReply", "/app/serviceComment/delReply", "reply_id", "service_replies"}};
		for (String[] w : writings) {
			b.on(w[0], r -> {
				JSONArray out = new JSONArray();
				for (JSONObject x : page(store.find(w[3], x -> x.optString("user_id").equals(r.get("user_id"))), r))
					out.put(new JSONObject(x.toString()).put("company_id", x.optString("credit_code")));
				return Reply.data(out);
			});
			b.on(w[1], r -> store.remove(w[3], x -> x.optString("id").equals(r.get(w[2])) && x.optString("credit_code").equals(r.get("credit_code"))
					&& x.optString("user_id").equals(r.get("user_id"))) ? Reply.data(null) : Reply.fail("删除失败"));
		}
		// The business directory: companies (another party's data, "directory_companies") found by a
		// word in the name (mold 1) or the legal person (mold 2); online products and services
		// ("business_products") by a word in the title.
		b.on("/app/index/indexSearch", r -> {
			String word = r.get("keyword") == null ? "" : r.get("keyword");
			String field = "2".equals(r.get("mold")) ? "legalPerson" : "companyName";
			List<JSONObject> found = store.find("directory_companies", c -> c.optString(field).contains(word));
			return Reply.data(new JSONObject().put("count", found.size()).put("list", new JSONArray(page(found, r))));
		});
		b.on("/app/index/serviceSearch", r -> {
			String word = r.get("keyword") == null ? "" : r.get("keyword");
			return Reply.data(new JSONArray(page(store.find("business_products", p -> "1".equals(p.optString("status")) && p.optString("title").contains(word)), r)));
		});
		b.on("/app/index/hotWord", r -> {
			JSONArray words = new JSONArray();
			for (JSONObject w : store.find("directory_hot_words", w -> true)) words.put(w.optString("word"));
			return Reply.data(words);
		});
		// A company's own products and services (also "business_products"), managed by credit code:
		// status 1 online, 3 offline, 5 draft.
		b.on("/app/service/add", r -> Reply.data(new JSONObject().put("id", store.insert("business_products", product(new JSONObject()
				.put("companyId", r.get("company_id")).put("user_id", r.get("user_id")).put("createTime", now()), r)).get("id"))));
		b.on("/app/service/update", r -> {
			JSONObject p = store.first("business_products", "id", r.get("id"));
			if (p == null) return Reply.fail("服务不存在");
			product(p, r).put("updateTime", now());
			return Reply.data(new JSONObject().put("id", p.get("id")));
		});
		b.on("/app/service/offline", r -> {
			JSONObject p = store.first("business_products", "id", r.get("id"));
			if (p == null) return Reply.fail("服务不存在");
			p.put("status", "3").put("updateTime", now());
			return Reply.data(new JSONObject());
		});
		// Each row with its poster's name and the count of its stored comments ("service_comments" by service_id).
		b.on("/app/service/list", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject p : page(store.find("business_products", x -> x.optString("companyId").equals(r.get("company_id")) && x.optString("status").equals(r.get("status"))), r)) {
				JSONObject poster = store.first("users", "id", p.optString("user_id"));
				out.put(new JSONObject(p.toString()).put("nickname", poster == null ? "" : poster.optString("nickname"))
						.put("commentCount", String.valueOf(store.find("service_comments", c -> c.optString("service_id").equals(p.optString("id"))).size())));
			}
			return Reply.data(out);
		});
		b.on("/app/service/detail", r -> {
			JSONObject p = store.first("business_products", "id", r.get("service_id"));
			return p == null ? Reply.fail("服务不存在") : Reply.data(p);
		});
		// Paid export of searched companies: one fee unit per company in the range; the order waits
		// for the payment, which the pay stand-in never makes.
		b.on("/app/user/fee", r -> {
			int count = Integer.parseInt(r.get("end")) - Integer.parseInt(r.get("start")) + 1;
			return Reply.data(new JSONObject().put("fee", count * EXPORT_FEE_PER_COMPANY));
		});
		b.on("/app/user/export", r -> {
			int count = Integer.parseInt(r.get("end")) - Integer.parseInt(r.get("start")) + 1;
			JSONObject order = store.insert("export_orders", new JSONObject().put("user_id", r.get("user_id"))
					.put("start", r.get("start")).put("end", r.get("end")).put("type", r.get("type")).put("filter", r.get("filter"))
					.put("pay_type", r.get("pay_type")).put("fee", count * EXPORT_FEE_PER_COMPANY).put("paid", "0").put("createtime", now()));
			return Reply.data(new JSONObject().put("order_string", "export_order_id=" + order.getString("id")));
		});
		// The info stream: channels ("info_channels": name, is_delete "1" when the user may drop it,
		// is_default "1" for the channels a user starts with); the user's own channel choice
		// ("info_user_channels": user_id, ids). A channel's feed holds its articles ("info_articles",
		// by channel id); the recommend channel also holds the media accounts' posts, newest first.
		b.on("/flow/index/channelLists", r -> Reply.data(new JSONArray(store.find("info_channels", c -> true))));
		b.on("/app/userchannel/get", r -> {
			JSONObject mine = store.first("info_user_channels", "user_id", r.get("user_id"));
			JSONArray out = new JSONArray();
			if (mine == null) {
				for (JSONObject c : store.find("info_channels", c -> "1".equals(c.optString("is_default")))) out.put(c);
			} else {
				for (String id : mine.getString("ids").split(",")) {
					JSONObject c = store.first("info_channels", "id", id);
					if (c != null) out.put(c);
				}
			}
			return Reply.data(out);
		});
		b.on("/flow/index/recommendV2", r -> {
			List<JSONObject> feed = new ArrayList<>();
			if ("推荐".equals(r.get("info_type"))) {
				for (JSONObject a : articles(store, null)) feed.add(mediaItem(store, a, r.get("user_id")));
			}
			feed.addAll(posts(store, a -> a.optString("channel").equals(r.get("channel"))));
			return Reply.data(new JSONObject().put("top", new JSONArray()).put("data", new JSONArray(page(shown(store, r.get("user_id"), feed), r))));
		});
		// The 关注 channel: the posts and articles of the media accounts (personal and company) the user follows, newest first.
		b.on("/flow/index/followInfoListsV2", r -> {
			List<JSONObject> feed = new ArrayList<>();
			for (JSONObject a : articles(store, null))
				if (following(store, r.get("user_id"), a.optString("author_id")) || followingCompany(store, r.get("user_id"), a.optString("company_id"))) feed.add(mediaItem(store, a, r.get("user_id")));
			return Reply.data(new JSONObject().put("top", new JSONArray()).put("data", new JSONArray(page(shown(store, r.get("user_id"), feed), r))));
		});
		// The local channel: the stored posts of the city it is named after ("info_articles" by city).
		b.on("/flow/index/recommendLocation", r -> Reply.data(new JSONObject().put("top", new JSONArray())
				.put("data", new JSONArray(page(shown(store, r.get("user_id"), posts(store, a -> a.optString("city").equals(r.get("city")))), r)))));
		b.on("/flow/index/hotWords", r -> {
			JSONArray words = new JSONArray();
			for (JSONObject w : store.find("info_hot_words", w -> true)) words.put(w.optString("word"));
			return Reply.data(words);
		});
		// Media accounts to recommend: those the user neither owns nor follows.
		b.on("/app/friends/list", r -> Reply.data(new JSONArray(people(store, r.get("user_id"), "", false))));
		// The community helper's messages to a user ("community_messages", by user_id: status 1 a
		// notice with its own url, 2 a post of someone the user follows); a notice's opening is counted.
		b.on("/app/message/getList", r -> Reply.data(new JSONArray(store.find("community_messages", m -> m.optString("user_id").equals(r.get("user_id"))))));
		b.on("/app/message/addClick", r -> {
			store.insert("community_clicks", new JSONObject().put("user_id", r.get("user_id")).put("contents_id", r.get("id")).put("createtime", now()));
			return Reply.data(new JSONObject());
		});
		// A short post ("dynamic") of the user's media account, its pictures as <img> tags in the content.
		b.on("//app/media/addDynamic", r -> {
			JSONObject account = store.first("media_accounts", "user_id", r.get("user_id"));
			if (account == null) return Reply.fail("未开通媒体号");
			JSONArray pics = new JSONArray();
			java.util.regex.Matcher img = java.util.regex.Pattern.compile("<img src='([^']*)'").matcher(r.get("content") == null ? "" : r.get("content"));
			while (img.find()) pics.put(img.group(1));
			JSONObject post = store.insert("media_articles", new JSONObject().put("author_id", r.get("user_id"))
					.put("user_name", account.optString("user_name")).put("avatar", account.optString("avatar"))
					.put("title", r.get("title")).put("content", r.get("content")).put("type", "0").put("media_type", r.get("media_type"))
					.put("video_url", r.get("video_url")).put("pic", pics).put("article_time", now()).put("status", "1"));
			return Reply.data(new JSONObject().put("id", post.get("id")));
		});
		registerFollowsAndPosts(b);
	}

	/**
	 * The info tab's "not interested" and search, following company accounts, follow lists and who to follow; a media
	 * account's own posts (pinned, deleted, edited), a company account's posts and authors, account edits, what a user
	 * does on someone else's account, forwards, uploads' posts and the export fee list. Dislikes live in "info_dislikes",
	 * company follows in "media_company_attention", authors in "media_company_framers", collections in "media_collects",
	 * reports in "media_reports", the export fees in "export_fees".
	 */
	private static void registerFollowsAndPosts(Backend b) {
		Store store = b.store;
		// "Not interested": the item, and with author=1 its author ("author_id"), no longer show in that user's feeds.
		b.on("/flow/index/dislike", r -> {
			JSONObject d = new JSONObject().put("user_id", r.get("user_id")).put("item_id", r.get("item_id")).put("createtime", now());
			JSONObject item = feedItem(store, r.get("item_id"));
			if ("1".equals(r.get("author")) && item != null) d.put("author_id", authorOf(item));
			for (String k : new String[] {"clickbait", "junk", "keywords1", "keywords2", "keywords3"})
				if (r.get(k) != null) d.put(k, r.get(k));
			store.insert("info_dislikes", d);
			return Reply.data(new JSONObject());
		});
		// A share of a feed item (share_type 1 in the app, 2 to 4 outside it) is counted ("info_shares").
		b.on("/flow/system/click", r -> {
			store.insert("info_shares", new JSONObject().put("user_id", r.get("user_id")).put("item_id", r.get("item_id")).put("type", r.get("type"))
					.put("share_type", r.get("share_type")).put("createtime", now()));
			return Reply.data(new JSONObject());
		});
		// The search screen's suggested words ("info_machine_words"), then the search itself: the stored posts and the media
		// accounts' posts whose title or content holds the words, a page at a time; a search for nothing finds nothing.
		b.on("/flow/index/machineWords", r -> {
			JSONArray words = new JSONArray();
			for (JSONObject w : store.find("info_machine_words", w -> true)) words.put(w.optString("word"));
			return Reply.data(words);
		});
		b.on("/flow/search/indexV2", r -> {
			String words = r.get("keywords") == null ? "" : r.get("keywords").trim();
			java.util.function.Predicate<JSONObject> match = a -> !words.isEmpty() && (a.optString("title").contains(words) || a.optString("content").contains(words));
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject a : articles(store, null)) if (match.test(a)) found.add(mediaItem(store, a, r.get("user_id")));
			found.addAll(posts(store, match));
			for (JSONObject item : found) item.put("title_tags", new JSONArray().put(words));
			return Reply.data(new JSONObject().put("data", new JSONArray(page(shown(store, r.get("user_id"), found), r))));
		});
		// Following a company account (attention_id is the company's id).
		b.on("/app/attention/addcompanyAttention", r -> {
			if (!followingCompany(store, r.get("user_id"), r.get("attention_id")))
				store.insert("media_company_attention", new JSONObject().put("user_id", r.get("user_id")).put("company_id", r.get("attention_id")).put("createtime", now()));
			return Reply.data(new JSONObject().put("status", "1"));
		});
		b.on("/app/attention/canclecompanyAttention", r -> {
			store.remove("media_company_attention", a -> a.optString("user_id").equals(r.get("user_id")) && a.optString("company_id").equals(r.get("attention_id")));
			return Reply.data(new JSONObject().put("status", "0"));
		});
		// Who to follow: the company accounts and people's accounts the user is not in and does not follow (people by a word
		// in the name), and every other account by its number of fans, most first.
		b.on("/app/friends/company", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : store.find("media_companies", c -> companyRole(store, c, r.get("user_id")).isEmpty() && !followingCompany(store, r.get("user_id"), c.optString("company_id"))))
				out.put(company(store, c, r.get("user_id")).put("type", "2"));
			return Reply.data(out);
		});
		b.on("/app/friends/person", r -> Reply.data(new JSONArray(people(store, r.get("user_id"), "", false))));
		b.on("/app/friends/personList", r -> Reply.data(new JSONArray(page(people(store, r.get("user_id"), r.get("keyword"), false), r))));
		b.on("/app/attention/attentionMorev2", r -> Reply.data(new JSONArray(page(people(store, r.get("user_id"), "", true), r))));
		b.on("//app/attention/searchv2", r -> Reply.data(new JSONArray(page(people(store, r.get("user_id"), r.get("keyword"), true), r))));
		// The accounts other_id follows, people then company accounts, each as the user follows it ("2" both ways).
		b.on("//app/attention/getListv2", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject f : store.find("media_attention", f -> f.optString("user_id").equals(r.get("other_id")))) {
				JSONObject a = store.first("media_accounts", "user_id", f.optString("other_id"));
				if (a != null) rows.add(personal(store, a).put("platform_id", a.optString("user_id")).put("type", "1")
						.put("attention_num", personal(store, a).optString("fans_num")).put("is_attention", attention(store, r.get("user_id"), a.optString("user_id"))));
			}
			for (JSONObject f : store.find("media_company_attention", f -> f.optString("user_id").equals(r.get("other_id")))) {
				JSONObject c = store.first("media_companies", "company_id", f.optString("company_id"));
				if (c != null) rows.add(company(store, c, r.get("user_id")).put("platform_id", "c-" + c.optString("company_id")).put("type", "2")
						.put("user_name", c.optString("company_name")).put("attention_num", company(store, c, r.get("user_id")).optString("fans_num")));
			}
			return Reply.data(new JSONArray(page(rows, r)));
		});
		// The user's own posts (mid or id): of the personal account, or of a company account the user is in.
		for (String kind : new String[] {"media", "company"}) {
			boolean ofCompany = "company".equals(kind);
			b.on("/app/" + kind + "/top", r -> {
				JSONObject a = own(store, r, r.get("mid"), ofCompany);
				if (a == null) return Reply.fail("文章不存在");
				a.put("is_top", r.get("is_top"));
				return Reply.data(new JSONObject());
			});
			b.on("/app/" + kind + "/del", r -> {
				JSONObject a = own(store, r, r.get("mid"), ofCompany);
				if (a == null) return Reply.fail("文章不存在");
				store.remove("media_articles", x -> x == a);
				return Reply.data(new JSONObject());
			});
			b.on("/app/" + kind + "/detail", r -> {
				JSONObject a = own(store, r, r.get("id"), ofCompany);
				return a == null ? Reply.fail("文章不存在") : Reply.data(a);
			});
			// An article edited again is published as it now reads.
			b.on("//app/" + kind + "/editImageText", r -> {
				JSONObject a = own(store, r, r.get("item_id"), ofCompany);
				if (a == null) return Reply.fail("文章不存在");
				a.put("title", r.get("title")).put("content", r.get("content")).put("status", "1");
				return Reply.data(new JSONObject().put("id", a.get("id")));
			});
			// A video post, its video and cover uploaded first.
			b.on("/app/" + kind + "/addVideo", r -> {
				JSONObject post = newPost(store, r, ofCompany);
				if (post == null) return Reply.fail("未开通媒体号");
				store.insert("media_articles", post.put("title", r.get("title")).put("media_type", "2").put("video_url", r.get("videourl"))
						.put("pic", new JSONArray().put(r.get("img_url"))));
				return Reply.data(new JSONObject().put("id", post.get("id")));
			});
			// A forwarded web link: title is the user's words, content the link (shareTitle, shareURL, shareImageURL).
			b.on("//app/" + kind + "/addTransmitLink", r -> {
				JSONObject post = newPost(store, r, ofCompany);
				if (post == null) return Reply.fail("未开通媒体号");
				store.insert("media_articles", post.put("title", r.get("title")).put("content", r.get("content")).put("type", "1").put("transmit_id", "outlink").put("media_type", "1"));
				return Reply.data(new JSONObject().put("id", post.get("id")));
			});
		}
		b.on("//app/media/editDynamic", r -> {
			JSONObject a = own(store, r, r.get("item_id"), false);
			if (a == null) return Reply.fail("动态不存在");
			JSONArray pics = new JSONArray();
			java.util.regex.Matcher img = java.util.regex.Pattern.compile("<img src='([^']*)'").matcher(r.get("content") == null ? "" : r.get("content"));
			while (img.find()) pics.put(img.group(1));
			a.put("title", r.get("title")).put("content", r.get("content")).put("video_url", r.get("video_url")).put("pic", pics).put("status", "1");
			return Reply.data(new JSONObject().put("id", a.get("id")));
		});
		// A company account's article, and its authors: members made authors by the one who opened it.
		b.on("/app/company/addImageText", r -> {
			JSONObject post = newPost(store, r, true);
			if (post == null) return Reply.fail("企业媒体号不存在");
			store.insert("media_articles", post.put("title", r.get("title")).put("content", r.get("content")).put("media_type", "1"));
			return Reply.data(new JSONObject().put("id", post.get("id")));
		});
		b.on("/app/company/addFramer", r -> {
			if (store.find("media_company_framers", f -> f.optString("company_id").equals(r.get("company_id")) && f.optString("user_id").equals(r.get("framer_id"))).isEmpty())
				store.insert("media_company_framers", new JSONObject().put("company_id", r.get("company_id")).put("user_id", r.get("framer_id")).put("createtime", now()));
			return Reply.data(new JSONArray());
		});
		b.on("/app/company/delFramer", r -> {
			store.remove("media_company_framers", f -> f.optString("company_id").equals(r.get("company_id")) && f.optString("user_id").equals(r.get("framer_id")));
			return Reply.data(new JSONArray());
		});
		// Editing an account: the fields sent replace the stored ones; the certification note, once set, is marked so (fill_approve).
		b.on("/app/user/edit", r -> {
			JSONObject a = store.first("media_accounts", "user_id", r.get("user_id"));
			if (a == null) return Reply.fail("未开通媒体号");
			edited(a, r, "user_name");
			if (r.get("approve") != null) a.put("fill_approve", "1");
			return Reply.data(new JSONObject());
		});
		b.on("/app/company/edit", r -> {
			JSONObject c = store.first("media_companies", "company_id", r.get("company_id"));
			if (c == null) return Reply.fail("企业媒体号不存在");
			edited(c, r, "company_name");
			return Reply.data(new JSONObject());
		});
		// The page's background picture (type 1 the user's account, 2 the company's), once uploaded.
		b.on("/app/company/backimg", r -> {
			JSONObject a = "2".equals(r.get("type")) ? store.first("media_companies", "company_id", r.get("company_id")) : store.first("media_accounts", "user_id", r.get("user_id"));
			if (a == null) return Reply.fail("未开通媒体号");
			a.put("back_img", r.get("back_img"));
			return Reply.data(new JSONObject());
		});
		// Someone else's account: collecting an article, reporting an article (type 1) or an account (type 2), and taking
		// back a block (a company's block names its company_id).
		b.on("/app/collect/add", r -> {
			if (store.find("media_collects", c -> c.optString("user_id").equals(r.get("user_id")) && c.optString("item_id").equals(r.get("item_id"))).isEmpty())
				store.insert("media_collects", new JSONObject().put("user_id", r.get("user_id")).put("item_id", r.get("item_id")).put("createtime", now()));
			return Reply.data(new JSONObject());
		});
		b.on("/app/collect/del", r -> {
			store.remove("media_collects", c -> c.optString("user_id").equals(r.get("user_id")) && c.optString("item_id").equals(r.get("item_id")));
			return Reply.data(new JSONObject());
		});
		b.on("/app/dislike/add", r -> {
			store.insert("media_reports", new JSONObject().put("user_id", r.get("user_id")).put("media_id", r.get("media_id")).put("type", r.get("type"))
					.put("content", r.get("content")).put("createtime", now()));
			return Reply.data(new JSONObject());
		});
		b.on("/app/blacklist/cancleBlacklist", r -> {
			store.remove("media_blacklist", k -> k.optString("user_id").equals(r.get("user_id")) && k.optString("blacklist_id").equals(r.get("blacklist_id")));
			return Reply.data(new JSONObject());
		});
		b.on("/app/blacklist/addCompanyBlack", r -> {
			store.insert("media_blacklist", new JSONObject().put("user_id", r.get("user_id")).put("company_id", r.get("blacklist_id")).put("createtime", now()));
			return Reply.data(new JSONObject());
		});
		b.on("/app/blacklist/cancleCompanyBlack", r -> {
			store.remove("media_blacklist", k -> k.optString("user_id").equals(r.get("user_id")) && k.optString("company_id").equals(r.get("blacklist_id")));
			return Reply.data(new JSONObject());
		});
		// Forwarding a post to the user's account: title is the user's words about it; and the people the user follows, to
		// name in it.
		b.on("/app/media/addTransmit", r -> {
			JSONObject post = newPost(store, r, false);
			JSONObject o = store.first("media_articles", "id", r.get("transmit_id"));
			if (post == null || o == null) return new JSONObject().put("errcode", 1).put("msg", post == null ? "未开通媒体号" : "文章不存在");
			JSONObject by = o.has("company_id") ? store.first("media_companies", "company_id", o.optString("company_id")) : store.first("media_accounts", "user_id", o.optString("author_id"));
			JSONArray pic = o.optJSONArray("pic") == null ? new JSONArray() : o.optJSONArray("pic");
			store.insert("media_articles", post.put("title", r.get("title")).put("type", "1").put("media_type", r.get("media_type")).put("transmit_id", o.getString("id"))
					.put("transmit_media_type", o.optString("media_type")).put("flow_title", o.optString("title")).put("flow_img", pic.optString(0)).put("pic", pic)
					.put("transmit_user_name", o.optString("user_name")).put("transmit_user_img", o.optString("avatar"))
					.put("transmit_user_abstract", by == null ? "" : by.optString("abstract")).put("transmit_isapprove", 0));
			return Reply.data(new JSONObject().put("id", post.get("id")));
		});
		b.on("/app/user/getFriendList", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject f : store.find("media_attention", f -> f.optString("user_id").equals(r.get("user_id")))) {
				JSONObject u = store.first("users", "id", f.optString("other_id"));
				if (u != null) out.put(new JSONObject().put("uid", u.getString("id")).put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar")));
			}
			return Reply.data(out);
		});
		// The business directory's export fees, as the company sets them ("export_fees": end, fee).
		b.on("/app/user/feedata", r -> Reply.data(new JSONArray(store.find("export_fees", f -> true))));
	}

	/** A new post of the user's account, or of the company account (company_id) the user writes for; null without that account. */
	private static JSONObject newPost(Store store, Backend.Request r, boolean ofCompany) throws Exception {
		JSONObject post = new JSONObject().put("author_id", r.get("user_id")).put("type", "0").put("content", "").put("pic", new JSONArray())
				.put("article_time", now()).put("status", "1");
		if (ofCompany) {
			JSONObject c = store.first("media_companies", "company_id", r.get("company_id"));
			JSONObject u = store.first("users", "id", r.get("user_id"));
			return c == null ? null : post.put("company_id", c.getString("company_id")).put("user_name", c.optString("company_name"))
					.put("avatar", c.optString("avatar")).put("author_name", u == null ? "" : u.optString("nickname"));
		}
		JSONObject a = store.first("media_accounts", "user_id", r.get("user_id"));
		return a == null ? null : post.put("user_name", a.optString("user_name")).put("avatar", a.optString("avatar"));
	}

	/** The post of that id the user may change: of the user's own account, or of a company account the user is in. */
	private static JSONObject own(Store store, Backend.Request r, String id, boolean ofCompany) {
		JSONObject a = store.first("media_articles", "id", id);
		if (a == null) return null;
		if (!ofCompany) return a.optString("author_id").equals(r.get("user_id")) && !a.has("company_id") ? a : null;
		JSONObject c = store.first("media_companies", "company_id", a.optString("company_id"));
		return c != null && !companyRole(store, c, r.get("user_id")).isEmpty() ? a : null;
	}

	/** Puts the account fields the request sends (the name under its own key; an uploaded avatar's key as its public address) into the stored account. */
	private static void edited(JSONObject account, Backend.Request r, String nameKey) throws Exception {
		for (String k : new String[] {nameKey, "abstract", "approve", "avatar", "province", "city", "district"})
			if (r.get(k) != null) account.put(k, "avatar".equals(k) ? OssRoutes.address(r.get(k)) : r.get(k));
	}

	/** People's accounts other than the user's own with a name holding the word: all by fans, most first, or those the user does not follow. */
	private static List<JSONObject> people(Store store, String userId, String word, boolean all) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : store.find("media_accounts", a -> !a.optString("user_id").equals(userId) && a.optString("user_name").contains(word == null ? "" : word)
				&& (all || !following(store, userId, a.optString("user_id"))))) {
			out.add(personal(store, a).put("type", "1").put("is_approve", 0).put("is_attention", attention(store, userId, a.optString("user_id"))));
		}
		if (all) out.sort((x, y) -> y.optInt("fans_num") - x.optInt("fans_num"));
		return out;
	}

	/** "0" when the user does not follow the other, "1" when the user does, "2" when they follow each other. */
	private static String attention(Store store, String userId, String otherId) {
		return !following(store, userId, otherId) ? "0" : following(store, otherId, userId) ? "2" : "1";
	}

	private static boolean followingCompany(Store store, String userId, String companyId) {
		return !store.find("media_company_attention", a -> a.optString("user_id").equals(userId) && a.optString("company_id").equals(companyId)).isEmpty();
	}

	/** A media list with the pinned posts (is_top 1) first. */
	private static List<JSONObject> pinnedFirst(List<JSONObject> posts) {
		List<JSONObject> out = new ArrayList<>(posts);
		out.sort((x, y) -> y.optInt("is_top") - x.optInt("is_top"));
		return out;
	}

	/**
	 * The feed as the user sees it: each item with its tags (the "not interested" reasons offer them), a company account's
	 * posts as the company's ("c-" id, the company as author), without the items the user marked not interested nor those
	 * of authors the user marked so.
	 */
	private static List<JSONObject> shown(Store store, String userId, List<JSONObject> feed) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject item : feed) {
			JSONObject seen = companyItem(store, item.put("tags", item.optJSONArray("tags") == null ? new JSONArray() : item.optJSONArray("tags")), userId);
			if (store.find("info_dislikes", d -> d.optString("user_id").equals(userId) && (d.optString("item_id").equals(seen.optString("id"))
					|| d.has("author_id") && d.optString("author_id").equals(authorOf(seen)))).isEmpty()) out.add(seen);
		}
		return out;
	}

	/** A feed item by the id the feed gives it: a media account's post ("m-" or "c-") or a stored post. */
	private static JSONObject feedItem(Store store, String id) throws Exception {
		if (id == null) return null;
		if (!id.startsWith("m-") && !id.startsWith("c-")) return store.first("info_articles", "id", id);
		JSONObject a = store.first("media_articles", "id", id.substring(2));
		return a == null ? null : companyItem(store, mediaItem(store, a, null), null);
	}

	/** A company account's post as the company's, attention 1 where the user follows the company. */
	private static JSONObject companyItem(Store store, JSONObject item, String userId) throws Exception {
		JSONObject a = item.optString("id").startsWith("m-") ? store.first("media_articles", "id", item.getString("id").substring(2)) : null;
		JSONObject c = a == null ? null : store.first("media_companies", "company_id", a.optString("company_id"));
		return c == null ? item : item.put("id", "c-" + a.getString("id")).put("author_id", c.getString("company_id"))
				.put("author", c.optString("company_name")).put("user_avtar", c.optString("avatar"))
				.put("attention", followingCompany(store, userId, c.getString("company_id")) ? 1 : 0);
	}

	private static String authorOf(JSONObject item) {
		return item.optString("author_id").isEmpty() ? item.optString("author") : item.optString("author_id");
	}

	static final int EXPORT_FEE_PER_COMPANY = 1;

	private static JSONObject personal(Store store, JSONObject account) throws Exception {
		String id = account.optString("user_id");
		return new JSONObject(account.toString()).put("is_kong", "0")
				.put("article_num", String.valueOf(store.find("media_articles", a -> id.equals(a.optString("author_id"))).size()))
				.put("attention_num", String.valueOf(store.find("media_attention", a -> id.equals(a.optString("user_id"))).size()))
				.put("fans_num", String.valueOf(store.find("media_attention", a -> id.equals(a.optString("other_id"))).size()));
	}

	/** The user's role in a company media account: "dredge" for the one who opened it, "framer" for its authors, "general" for the company's other members, "" for outsiders. */
	private static String companyRole(Store store, JSONObject company, String userId) {
		if (company.optString("user_id").equals(userId)) return "dredge";
		if (!store.find("media_company_framers", f -> f.optString("company_id").equals(company.optString("company_id")) && f.optString("user_id").equals(userId)).isEmpty()) return "framer";
		return store.find("members", m -> m.optString("company_id").equals(company.optString("company_id")) && m.optString("uid").equals(userId)).isEmpty() ? "" : "general";
	}

	private static JSONObject company(Store store, JSONObject c, String userId) throws Exception {
		String id = c.optString("company_id");
		return new JSONObject(c.toString()).put("role", companyRole(store, c, userId)).put("company_name_group", c.optString("company_name"))
				.put("article_num", String.valueOf(store.find("media_articles", a -> id.equals(a.optString("company_id"))).size()))
				.put("fans_num", String.valueOf(store.find("media_company_attention", a -> id.equals(a.optString("company_id"))).size()))
				.put("is_attention", store.find("media_company_attention", a -> id.equals(a.optString("company_id")) && a.optString("user_id").equals(userId)).isEmpty() ? "0" : "1")
				.put("is_dissolve", "0").put("is_blacklist", store.find("media_blacklist", k -> id.equals(k.optString("company_id")) && k.optString("user_id").equals(userId)).isEmpty() ? "0" : "1");
	}

	/** A media account's post or article as a feed item: its time in seconds, attention 1 where the user follows its author. */
	private static JSONObject mediaItem(Store store, JSONObject a, String userId) throws Exception {
		return new JSONObject().put("id", "m-" + a.getString("id")).put("title", a.optString("title")).put("content", a.optString("content"))
				.put("type", "article").put("source_type", "1").put("media_type", a.optInt("media_type")).put("pic", OssRoutes.addresses(a.optJSONArray("pic")))
				.put("author_id", a.optString("author_id")).put("author", a.optString("user_name")).put("user_avtar", a.optString("avatar"))
				.put("article_time", a.optString("article_time"))
				.put("createtime", seconds(a))
				.put("attention", following(store, userId, a.optString("author_id")) ? 1 : 0);
	}

	/** A post's time (article_time) in seconds, as the feeds give it (createtime). */
	private static long seconds(JSONObject a) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(a.optString("article_time")).getTime() / 1000;
	}

	/** The stored posts of a feed ("info_articles") that match, with their time in seconds. */
	private static List<JSONObject> posts(Store store, java.util.function.Predicate<JSONObject> where) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : store.find("info_articles", where))
			out.add(new JSONObject(a.toString()).put("source_type", "0").put("pic", a.optJSONArray("pic") == null ? new JSONArray() : a.optJSONArray("pic"))
					.put("createtime", seconds(a)));
		return out;
	}

	/** A company page's visitors on the day (all days for ""), latest visit first, each once. */
	private static List<JSONObject> visitors(Store store, String companyId, String day) {
		List<JSONObject> visits = new ArrayList<>(store.find("media_visits", v -> companyId != null && companyId.equals(v.optString("company_id")) && v.optString("createtime").startsWith(day)));
		java.util.Collections.reverse(visits);
		List<JSONObject> out = new ArrayList<>();
		java.util.Set<String> seen = new java.util.HashSet<>();
		for (JSONObject v : visits) if (seen.add(v.optString("visitor_id"))) out.add(v);
		return out;
	}

	private static JSONObject visitorList(Store store, Backend.Request r, String day) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject v : visitors(store, r.get("company_id"), day)) {
			JSONObject user = store.first("users", "id", v.optString("visitor_id"));
			rows.add(new JSONObject().put("id", v.get("id")).put("company_id", v.optString("company_id")).put("client_id", v.optString("visitor_id"))
					.put("createtime", v.optString("createtime")).put("nickname", user == null ? "" : user.optString("nickname"))
					.put("avatar", user == null ? "" : user.optString("avatar"))
					.put("is_open", store.first("media_accounts", "user_id", v.optString("visitor_id")) == null ? "0" : "1"));
		}
		return Reply.data(new JSONObject().put("count", rows.size()).put("is_approve", verified(store, r.get("company_id"))).put("data", new JSONArray(page(rows, r))));
	}

	/**
	 * A company's potential clients, of one day when day is given ("yyyy-MM-dd"), with who they are; an unverified
	 * company gets only the latest 3 of the day or 6 of all, as the app tells it, while count stays the whole number.
	 */
	private static JSONObject potentialClients(Store store, Backend.Request r, String day) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : store.find("media_potential_clients", p -> p.optString("company_id").equals(r.get("company_id")) && p.optString("createtime").startsWith(day))) {
			JSONObject user = store.first("users", "id", p.optString("client_id"));
			rows.add(new JSONObject(p.toString()).put("nickname", user == null ? "" : user.optString("nickname"))
					.put("avatar", user == null ? "" : user.optString("avatar")));
		}
		String approved = verified(store, r.get("company_id"));
		List<JSONObject> seen = "1".equals(approved) ? rows : rows.subList(Math.max(0, rows.size() - (day.isEmpty() ? 6 : 3)), rows.size());
		return Reply.data(new JSONObject().put("count", rows.size()).put("is_approve", approved).put("data", new JSONArray(page(seen, r))));
	}

	/** "1" when the company (by its id) is verified (authentication_state 3), as attestationResult answers. */
	private static String verified(Store store, String companyId) {
		JSONObject g = store.first("workgroups", "id", companyId);
		return g != null && g.optInt("authentication_state") == 3 ? "1" : "0";
	}

	private static String yesterday() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
	}

	private static JSONObject product(JSONObject p, Backend.Request r) throws Exception {
		return p.put("status", r.get("status")).put("title", r.get("title")).put("mobile", r.get("mobile")).put("content", r.get("content"))
				.put("price", r.get("price")).put("img", r.get("img")).put("serviceThree", r.get("service_three"));
	}

	private static List<JSONObject> page(List<JSONObject> rows, Backend.Request r) {
		int size = r.get("page_size") == null ? rows.size() : Integer.parseInt(r.get("page_size"));
		int from = r.get("page") == null ? 0 : (Integer.parseInt(r.get("page")) - 1) * size;
		return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
	}

	/**
	 * Articles as the user sees them: how many like each, and whether the user does; each a media account's post
	 * (source_type "1") or a company account's ("2"), which the page opens as such.
	 */
	private static JSONArray praised(Store store, List<JSONObject> articles, String userId) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject a : articles) {
			List<JSONObject> likes = store.find("media_praises", p -> p.optString("item_id").equals(a.optString("id")));
			out.put(new JSONObject(a.toString()).put("pic", OssRoutes.addresses(a.optJSONArray("pic"))).put("praise_num", String.valueOf(likes.size())).put("source_type", a.has("company_id") ? "2" : "1")
					.put("is_praise", likes.stream().anyMatch(p -> p.optString("user_id").equals(userId)) ? "1" : "0")
					.put("is_collect", store.find("media_collects", c -> c.optString("item_id").equals(a.optString("id")) && c.optString("user_id").equals(userId)).isEmpty() ? "0" : "1"));
		}
		return out;
	}

	private static boolean following(Store store, String userId, String otherId) {
		return !store.find("media_attention", a -> a.optString("user_id").equals(userId) && a.optString("other_id").equals(otherId)).isEmpty();
	}

	private static List<JSONObject> articles(Store store, String authorId) {
		List<JSONObject> out = new ArrayList<>(store.find("media_articles", a -> authorId == null || a.optString("author_id").equals(authorId) && !a.has("company_id")));
		java.util.Collections.reverse(out);
		return out;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * What pages' bridge calls lead the app to ask: the CRM's list of the user's colleagues in the
	 * app (盯友; of the company, or of all the user's teams), each marked when already a customer
	 * there, and found by a word in the name or mobile a page at a time; the directory company
	 * card's other records ("directory_accessories" {creditCode, code, name, list:[{key, value}]}).
	 */
	private static void registerPageRequests(Backend b) {
		Store store = b.store;
		for (String category : new String[] {"enterprise", "personal"}) {
			boolean company = "enterprise".equals(category);
			for (String action : new String[] {"dingding", "search"}) {
				b.on("/" + category + "/customer/" + action, r -> {
					String word = r.get("keywords") == null ? "" : r.get("keywords");
					List<JSONObject> found = new ArrayList<>();
					java.util.Set<String> seen = new java.util.HashSet<>();
					for (JSONObject m : store.find("members", m -> company ? m.optString("company_id").equals(r.get("company_id"))
							: !store.find("members", mine -> mine.optString("uid").equals(r.get("user_id")) && mine.optString("company_id").equals(m.optString("company_id"))).isEmpty())) {
						JSONObject u = store.first("users", "id", m.optString("uid"));
						if (u == null || !seen.add(u.getString("id")) || !(u.optString("nickname").contains(word) || u.optString("mobile").contains(word))) continue;
						boolean added = !store.find("crm_customers", c -> c.optString("mobile").equals(u.optString("mobile")) && (company ? c.optString("company_id").equals(r.get("company_id"))
								: !c.has("company_id") && c.optString("user_id").equals(r.get("user_id")))).isEmpty();
						found.add(new JSONObject().put("mobile", u.optString("mobile")).put("name", u.optString("nickname")).put("avatar", u.optString("avatar"))
								.put("avatar_thumb", u.optString("avatar")).put("dingding_id", u.getString("id")).put("is_add", added ? 1 : 0));
					}
					int size = r.get("page_size") == null ? found.size() : Integer.parseInt(r.get("page_size"));
					int from = r.get("page") == null ? 0 : Math.min(found.size(), size * Integer.parseInt(r.get("page")));
					return Reply.data(new JSONArray(found.subList(from, Math.min(found.size(), from + size))));
				});
			}
		}
		b.on("/app/company/accessory", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject a : store.find("directory_accessories", a -> a.optString("creditCode").equals(r.get("credit_code")) && a.optString("code").equals(r.get("code"))))
				out.put(new JSONObject().put("name", a.optString("name")).put("list", a.optJSONArray("list")));
			return Reply.data(out);
		});
	}
}
