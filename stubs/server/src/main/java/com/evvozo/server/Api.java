package com.evvozo.server;

/*
 * Replaces the app's server (the WeClass HTTP API at WENetConfig.HOST_NAME), which cannot be had.
 * This file holds the state (in memory, seeded from seed.json) and one handler per path of
 * WENetConfig that WENet calls. Every answer is a JSON object with "code" (LNet's constants) and
 * the payload keys beside it; absent values are left out, never sent as null.
 */

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

final class Api {

	// Answer codes, as LNet names them.
	static final int OK = 1, SERVER_ERROR = 2, TOKEN = 3, NOT_IMPLEMENT = 10, ARGS = 11, PHONE_EXIST = 12,
			PHV_CODE = 13, NO_USER = 10001, PASSWORD = 10002, NO_CLASS = 10003, CLASS_STATUS = 10006, ROLE = 10007,
			ALREADY_SUBMIT = 10008, NOT_SUBMIT = 10009, COMMENT_ONLY = 10100, NO_BEAN = 20001, NO_INVITE = 20003,
			NO_MSG = 30001, NO_QUESTION = 40002;

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("uuuuMMddHHmmss").withResolverStyle(ResolverStyle.STRICT);
	static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
	static final List<String> STATUSES = List.of("RD", "SUB", "VER", "VERF", "ING", "QUE", "OVER");

	interface Handler {
		JSONObject handle(Req r);
	}

	/** Ends a request with an answer code. */
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	static final class User {
		long id;
		String phone, password, nickname, role = "student", address, description, icode;
		double wbean, rmb;
		int exp, gender = 1;
		final Map<String, String> values = new HashMap<>();
	}

	static final class Course {
		int id, subStatus = 3, quota;
		String name, description, createTime, startTime, endTime, status = "SUB", icon;
		double wbean;
		User creator, speaker;
		final Set<Long> signed = new LinkedHashSet<>();
		final Map<Long, Integer> enters = new HashMap<>();
		final Map<Integer, String> tags = new LinkedHashMap<>();
		final List<Comment> comments = new ArrayList<>();

		boolean owns(User u) {
			return u == creator || u == speaker;
		}
	}

	static final class Comment {
		User user;
		String content, createTime;
		int star;
	}

	static final class Question {
		int id, readTimes, shareTimes;
		User creator;
		String title, content, createTime;
		final Set<Long> likes = new LinkedHashSet<>();
		final Set<Long> invited = new LinkedHashSet<>();
		final List<Answer> answers = new ArrayList<>();
	}

	static final class Answer {
		int id;
		User who;
		String content;
	}

	static final class Group {
		int id;
		User creator;
		String name, address, description, createTime, icon;
		final Set<Long> members = new LinkedHashSet<>();
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<Long, User> users = new LinkedHashMap<>();
	private final Map<String, Long> tokens = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<Integer, Course> courses = new LinkedHashMap<>();
	private final Map<Integer, Question> questions = new LinkedHashMap<>();
	private final Map<Integer, Group> groups = new LinkedHashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final JSONArray teacherConfig;
	private final double newUserBeans, inviteBonus;
	private long nextUser = 1;
	private int nextCourse = 1, nextQuestion = 1, nextAnswer = 1, nextTag = 1, nextGroup = 1;

	Api(JSONObject seed) {
		teacherConfig = seed.optJSONArray("teacher_config", new JSONArray());
		newUserBeans = seed.optDouble("new_user_wbean", 100.0);
		inviteBonus = seed.optDouble("invite_bonus_wbean", 10.0);
		nextUser = seed.optLong("first_user_id", 1);
		JSONArray seedUsers = seed.optJSONArray("users", new JSONArray());
		for (int i = 0; i < seedUsers.length(); i++) {
			JSONObject s = seedUsers.getJSONObject(i);
			User u = newUser(s.getString("phone_number"), s.getString("password"), s.getString("nickname"));
			u.role = s.optString("role", u.role);
			u.exp = s.optInt("exp", 0);
			u.wbean = s.optDouble("wbean", newUserBeans);
			u.gender = s.optInt("gender", u.gender);
			u.address = s.optString("address", null);
			u.description = s.optString("description", null);
		}

		String p = "/weclass/api/";
		routes.put(p + "register", this::register);
		routes.put(p + "phvcode", this::phvcode);
		routes.put(p + "login", this::login);
		routes.put(p + "user/invite_code", r -> new JSONObject().put("icode", me(r).icode));
		routes.put(p + "user/forgot", this::forgot);
		routes.put(p + "user/mpwd", this::modifyPassword);
		routes.put(p + "user/get_user", this::getUser);
		routes.put(p + "user/get_teachers", this::teachers);
		routes.put(p + "user/modify_info", this::modifyInfo);
		routes.put(p + "user/give", this::give);
		routes.put(p + "user/upload_head", this::uploadHead);
		routes.put(p + "class/list", this::classList);
		routes.put(p + "class/all", this::classAll);
		routes.put(p + "class", this::classInter);
		routes.put(p + "class/submit", this::submit);
		routes.put(p + "class/upload_class_image", this::uploadClassImage);
		routes.put(p + "class/status/change", this::changeStatus);
		routes.put(p + "class/tag", this::tag);
		routes.put(p + "class/ask_question", this::askQuestion);
		routes.put(p + "class/enter_or_exit", this::enter);
		routes.put(p + "class/students", this::students);
		routes.put(p + "class/make_comment", this::makeComment);
		routes.put(p + "class/comment_list", this::commentList);
		routes.put(p + "question/create", this::createQuestion);
		routes.put(p + "question/list", this::questionList);
		routes.put(p + "question/detail", this::questionDetail);
		routes.put(p + "question/answer", this::answer);
		routes.put(p + "question/like", this::like);
		routes.put(p + "question/invite", this::invite);
		routes.put(p + "question/share", this::share);
		routes.put(p + "question/msg_list", r -> {
			me(r);
			throw new Fail(NOT_IMPLEMENT); // the app names no answer fields for the message square
		});
		routes.put(p + "common/msg/save", this::saveValue);
		routes.put(p + "common/msg/get", this::getValue);
		routes.put(p + "common/msg/heart_beat", r -> {
			me(r);
			return null;
		});
		routes.put(p + "common/config/get", r -> new JSONObject().put("teacher_config", teacherConfig));
		routes.put(p + "talk/group", this::talkGroup);
	}

	Handler route(String path) {
		return routes.get(path);
	}

	/** Runs one request; requests run one at a time. */
	synchronized JSONObject call(Handler h, JSONObject data, Map<String, byte[]> parts) {
		try {
			JSONObject out = h.handle(new Req(data, parts));
			return (out == null ? new JSONObject() : out).put("code", OK);
		} catch (Fail f) {
			return new JSONObject().put("code", f.code);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return new JSONObject().put("code", SERVER_ERROR);
		}
	}

	synchronized byte[] file(String path) {
		return files.get(path);
	}

	/** The last SMS code sent to a phone: the twin of the console line, for tests. */
	synchronized JSONObject debugSms(String phone) {
		String code = phone == null ? null : smsCodes.get(phone);
		if (code == null) return new JSONObject().put("code", NO_MSG);
		return new JSONObject().put("code", OK).put("phone_number", phone).put("phvcode", code);
	}

	// ------------------------------------------------------------------ users

	private JSONObject register(Req r) {
		String phone = r.need("phone_number"), password = r.need("password"), nick = r.need("nickname"),
				code = r.need("phvcode"), invite = r.str("invite");
		if (byPhone(phone) != null) throw new Fail(PHONE_EXIST);
		if (!code.equals(smsCodes.get(phone))) throw new Fail(PHV_CODE);
		User inviter = null;
		if (invite != null && !invite.isBlank()) {
			inviter = users.values().stream().filter(u -> u.icode.equalsIgnoreCase(invite.trim())).findFirst()
					.orElseThrow(() -> new Fail(NO_INVITE));
		}
		smsCodes.remove(phone);
		User u = newUser(phone, password, nick);
		u.wbean = newUserBeans;
		if (inviter != null) {
			inviter.wbean += inviteBonus;
			u.wbean += inviteBonus;
		}
		return session(u);
	}

	private JSONObject login(Req r) {
		Integer type = r.num("type");
		if (type != null && type != 1) throw new Fail(ARGS); // 1: phone number and password
		User u = byPhone(r.need("phone_number"));
		String password = r.need("password");
		if (u == null) throw new Fail(NO_USER);
		if (!u.password.equals(password)) throw new Fail(PASSWORD);
		return session(u);
	}

	private JSONObject session(User u) {
		String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
		tokens.put(token, u.id);
		return new JSONObject().put("token", token).put("info", userJson(u, true));
	}

	/** The SMS gateway: a 6-digit code kept for the phone and printed on the console. */
	private JSONObject phvcode(Req r) {
		String phone = r.need("phone_number");
		String code = String.format("%06d", random.nextInt(1_000_000));
		smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return null;
	}

	private JSONObject forgot(Req r) {
		String phone = r.need("phone_number"), code = r.need("pcode"), password = r.need("password");
		User u = byPhone(phone);
		if (u == null) throw new Fail(NO_USER);
		if (!code.equals(smsCodes.get(phone))) throw new Fail(PHV_CODE);
		smsCodes.remove(phone);
		u.password = password;
		return null;
	}

	private JSONObject modifyPassword(Req r) {
		User me = me(r);
		String old = r.need("oldpassword"), password = r.need("newpassword");
		if (!me.password.equals(old)) throw new Fail(PASSWORD);
		me.password = password;
		return null;
	}

	private JSONObject getUser(Req r) {
		User me = me(r);
		Long oid = r.lng("oid");
		User u = oid == null ? me : users.get(oid);
		if (u == null) throw new Fail(NO_USER);
		return new JSONObject().put("user", userJson(u, u == me));
	}

	private JSONObject teachers(Req r) {
		me(r);
		List<User> list = users.values().stream().filter(u -> "teacher".equals(u.role)).collect(Collectors.toList());
		JSONArray a = new JSONArray();
		for (User u : page(list, r))
			a.put(small(u).put("exp", u.exp));
		return new JSONObject().put("teachers", a);
	}

	private JSONObject modifyInfo(Req r) {
		User me = me(r);
		String nick = r.str("nickname"), address = r.str("address");
		Integer gender = r.num("gender");
		if (nick != null && nick.isBlank() || gender != null && gender != 1 && gender != 2) throw new Fail(ARGS);
		if (nick != null) me.nickname = nick;
		if (gender != null) me.gender = gender;
		if (address != null) me.address = address;
		return new JSONObject().put("user", userJson(me, true));
	}

	/** Beans move from the caller (sid) to tid; amounts are kept to cents. */
	private JSONObject give(Req r) {
		User me = auth(r, "sid");
		User to = users.get(r.needLong("tid"));
		double bean = Math.round(r.needDouble("bean") * 100) / 100.0;
		if (bean <= 0) throw new Fail(ARGS);
		if (to == null) throw new Fail(NO_USER);
		if (to == me) throw new Fail(ARGS);
		if (me.wbean < bean) throw new Fail(NO_BEAN);
		me.wbean = cents(me.wbean - bean);
		to.wbean = cents(to.wbean + bean);
		return new JSONObject().put("wbean", me.wbean);
	}

	private JSONObject uploadHead(Req r) {
		User me = me(r);
		byte[] image = r.image("head");
		String path = "static/upload/" + me.id % 17 + "/" + me.id / 17 + "/" + me.id / 17 % 7 + "/" + me.id;
		files.put(path, image);
		return new JSONObject().put("path", path);
	}

	// ------------------------------------------------------------------ courses

	private JSONObject classList(Req r) {
		User me = me(r);
		int ltype = r.needInt("ltype");
		JSONObject out = new JSONObject();
		if (ltype == 1 || ltype == 2) {
			LocalDate day;
			try {
				day = LocalDate.parse(r.need("day"), DAY);
			} catch (DateTimeParseException e) {
				throw new Fail(ARGS);
			}
			Integer number = r.num("number");
			if (number != null && (number < 1 || number > 366)) throw new Fail(ARGS);
			String from = day.format(DAY), to = day.plusDays(number == null ? 0 : number - 1).format(DAY);
			for (Course c : sorted(c -> c.startTime.substring(0, 8).compareTo(from) >= 0
					&& c.startTime.substring(0, 8).compareTo(to) <= 0)) {
				String key = c.startTime.substring(0, 8);
				if (ltype == 1) {
					if (c.signed.contains(me.id)) out.append(key, courseJson(c, me));
				} else {
					if (!out.has(key)) out.put(key, new JSONObject().put("my", new JSONArray()).put("other", new JSONArray()));
					out.getJSONObject(key).getJSONArray(c.owns(me) ? "my" : "other").put(courseJson(c, me));
				}
			}
		} else if (ltype == 3) { // live now
			out.put("wclasses", courseArray(sorted(c -> live(c)), me));
		} else if (ltype == 4) { // open for sign-up: neither live nor over, paged
			out.put("wclasses", courseArray(page(sorted(c -> !live(c) && !c.status.equals("OVER")), r), me));
		} else {
			throw new Fail(ARGS);
		}
		return out;
	}

	private JSONObject classAll(Req r) {
		User me = me(r);
		String key = r.str("key");
		List<Course> list = courses.values().stream()
				.filter(c -> key == null || contains(c.name, key) || contains(c.description, key))
				.collect(Collectors.toList());
		return new JSONObject().put("classes", courseArray(page(list, r), me));
	}

	/** type 1 creates a course (speaker userid2 or the caller), type 2 gives its details. */
	private JSONObject classInter(Req r) {
		User me = me(r);
		int type = r.needInt("type");
		Course c;
		if (type == 1) {
			c = new Course();
			c.name = r.need("name");
			c.description = r.str("description");
			c.startTime = time(r.need("start_time"));
			c.endTime = time(r.need("end_time"));
			if (c.endTime.compareTo(c.startTime) < 0) throw new Fail(ARGS);
			Double price = r.dbl("wbean");
			if (price != null && price < 0) throw new Fail(ARGS);
			c.wbean = price == null ? 0 : cents(price);
			Long speaker = r.lng("userid2");
			c.speaker = speaker == null ? me : users.get(speaker);
			if (c.speaker == null) throw new Fail(NO_USER);
			c.creator = me;
			c.createTime = now();
			c.id = nextCourse++;
			courses.put(c.id, c);
		} else if (type == 2) {
			c = course(r);
		} else {
			throw new Fail(ARGS);
		}
		return new JSONObject().put("class", courseJson(c, me));
	}

	/**
	 * ltype 1 signs up, paying the course's price (not for its speaker or creator, nor once it is OVER);
	 * 2 (or 0, as WENet's javadoc says) cancels with a refund while the course is neither live nor OVER.
	 */
	private JSONObject submit(Req r) {
		User me = me(r);
		Course c = course(r);
		int ltype = r.needInt("ltype");
		if (ltype == 1) {
			if (c.signed.contains(me.id)) throw new Fail(ALREADY_SUBMIT);
			if (c.owns(me)) throw new Fail(ROLE);
			if (c.status.equals("OVER")) throw new Fail(CLASS_STATUS);
			if (me.wbean < c.wbean) throw new Fail(NO_BEAN);
			me.wbean = cents(me.wbean - c.wbean);
			c.signed.add(me.id);
		} else if (ltype == 2 || ltype == 0) {
			if (!c.signed.contains(me.id)) throw new Fail(NOT_SUBMIT);
			if (live(c) || c.status.equals("OVER")) throw new Fail(CLASS_STATUS);
			c.signed.remove(me.id);
			me.wbean = cents(me.wbean + c.wbean);
		} else {
			throw new Fail(ARGS);
		}
		return new JSONObject().put("class", courseJson(c, me));
	}

	/** ltype 1 enters (signed-up users, the speaker and the creator), 0 exits. */
	private JSONObject enter(Req r) {
		User me = me(r);
		Course c = course(r);
		int ltype = r.needInt("ltype");
		if (ltype == 1) {
			if (!c.signed.contains(me.id) && !c.owns(me)) throw new Fail(NOT_SUBMIT);
			c.enters.merge(me.id, 1, Integer::sum);
		} else if (ltype != 0) {
			throw new Fail(ARGS);
		}
		return new JSONObject().put("enter_times", c.enters.getOrDefault(me.id, 0));
	}

	/**
	 * Speaker or creator only. status and sub_status are set when given; sub_status 1 opens "number"
	 * questions for ask_question. A course that is OVER can no longer change.
	 */
	private JSONObject changeStatus(Req r) {
		User me = me(r);
		Course c = course(r);
		if (!c.owns(me)) throw new Fail(ROLE);
		String status = r.str("status");
		Integer sub = r.num("sub_status"), number = r.num("number");
		if (status != null && !STATUSES.contains(status) || sub != null && (sub < 1 || sub > 4)
				|| number != null && number < 0) throw new Fail(ARGS);
		if (c.status.equals("OVER")) throw new Fail(CLASS_STATUS);
		if (status != null) c.status = status;
		if (sub != null) {
			c.subStatus = sub;
			c.quota = sub == 1 && number != null ? number : 0;
		}
		return new JSONObject().put("class", courseJson(c, me));
	}

	/** A signed-up user asks while the teacher allows questions (sub_status 1) and some are left. */
	private JSONObject askQuestion(Req r) {
		User me = me(r);
		Course c = course(r);
		if (!c.signed.contains(me.id)) throw new Fail(NOT_SUBMIT);
		if (c.subStatus != 1 || c.quota <= 0) throw new Fail(CLASS_STATUS);
		c.quota--;
		return null;
	}

	private JSONObject students(Req r) {
		me(r);
		Course c = course(r);
		JSONArray a = new JSONArray();
		for (Long id : page(new ArrayList<>(c.signed), r))
			a.put(small(users.get(id)));
		return new JSONObject().put("students", a);
	}

	/** One comment per signed-up user; anyone else gets 10100. */
	private JSONObject makeComment(Req r) {
		User me = me(r);
		Course c = course(r);
		int star = r.needInt("star");
		if (star < 1 || star > 5) throw new Fail(ARGS);
		if (!c.signed.contains(me.id) || c.comments.stream().anyMatch(m -> m.user == me)) throw new Fail(COMMENT_ONLY);
		Comment m = new Comment();
		m.user = me;
		m.star = star;
		m.content = r.str("content");
		m.createTime = now();
		c.comments.add(m);
		return null;
	}

	/** Newest first. */
	private JSONObject commentList(Req r) {
		me(r);
		Course c = course(r);
		List<Comment> list = new ArrayList<>(c.comments);
		java.util.Collections.reverse(list);
		JSONArray a = new JSONArray();
		for (Comment m : page(list, r))
			a.put(new JSONObject().put("classid", c.id).put("content", m.content).put("create_time", m.createTime)
					.put("star", m.star).put("user", small(m.user)));
		return new JSONObject().put("comments", a);
	}

	/** Speaker or creator only: ltype 1 adds a tag, 2 deletes tagid, 3 sets tagid's content. */
	private JSONObject tag(Req r) {
		User me = me(r);
		Course c = course(r);
		if (!c.owns(me)) throw new Fail(ROLE);
		int ltype = r.needInt("ltype");
		if (ltype == 1) {
			c.tags.put(nextTag++, r.need("content"));
		} else if (ltype == 2 || ltype == 3) {
			int id = r.needInt("tagid");
			if (!c.tags.containsKey(id)) throw new Fail(ARGS);
			if (ltype == 2) c.tags.remove(id);
			else c.tags.put(id, r.need("content"));
		} else {
			throw new Fail(ARGS);
		}
		return new JSONObject().put("tags", tagsJson(c));
	}

	/** ltype 3 sets the cover of talk group classid, any other ltype the icon of course classid. */
	private JSONObject uploadClassImage(Req r) {
		User me = me(r);
		int id = r.needInt("classid");
		Integer ltype = r.num("ltype");
		byte[] image = r.image("image");
		String path;
		if (ltype != null && ltype == 3) {
			Group g = groups.get(id);
			if (g == null) throw new Fail(ARGS);
			if (g.creator != me) throw new Fail(ROLE);
			g.icon = path = "static/group/" + id;
		} else {
			Course c = courses.get(id);
			if (c == null) throw new Fail(NO_CLASS);
			if (!c.owns(me)) throw new Fail(ROLE);
			c.icon = path = "static/class/" + id;
		}
		files.put(path, image);
		return new JSONObject().put("path", path);
	}

	// ------------------------------------------------------------------ questions

	/** Creates a question; with qid, its creator edits it. */
	private JSONObject createQuestion(Req r) {
		User me = me(r);
		String title = r.need("title"), content = r.need("content");
		Integer qid = r.num("qid");
		Question q;
		if (qid == null) {
			q = new Question();
			q.id = nextQuestion++;
			q.creator = me;
			q.createTime = now();
			questions.put(q.id, q);
		} else {
			q = question(qid);
			if (q.creator != me) throw new Fail(ROLE);
		}
		q.title = title;
		q.content = content;
		return new JSONObject().put("question", questionJson(q, me, 100));
	}

	/** ltype 2 mine, 3 answered by me, 4 search key2 in title or content, 5 newest, 6 most liked; paged a..b. */
	private JSONObject questionList(Req r) {
		User me = me(r);
		int ltype = r.needInt("ltype");
		Integer clen = r.num("clen");
		List<Question> list = new ArrayList<>(questions.values());
		java.util.Collections.reverse(list); // newest first
		if (ltype == 2) {
			list.removeIf(q -> q.creator != me);
		} else if (ltype == 3) {
			list.removeIf(q -> q.answers.stream().noneMatch(a -> a.who == me));
		} else if (ltype == 4) {
			String key = r.str("key2");
			list.removeIf(q -> key != null && !contains(q.title, key) && !contains(q.content, key));
		} else if (ltype == 6) {
			list.sort(Comparator.comparingInt((Question q) -> q.likes.size()).reversed());
		} else if (ltype != 5) {
			throw new Fail(ARGS);
		}
		JSONArray a = new JSONArray();
		for (Question q : page(list, r))
			a.put(questionJson(q, me, clen == null || clen < 1 ? 100 : clen));
		return new JSONObject().put("questions", a);
	}

	private JSONObject questionDetail(Req r) {
		User me = me(r);
		Question q = question(r.needInt("qid"));
		q.readTimes++;
		JSONArray answers = new JSONArray();
		for (Answer a : q.answers)
			answers.put(answerJson(a));
		return new JSONObject().put("question",
				questionJson(q, me, Integer.MAX_VALUE).put("content", q.content).put("answers", answers));
	}

	private JSONObject answer(Req r) {
		User me = me(r);
		Question q = question(r.needInt("qid"));
		Answer a = new Answer();
		a.content = r.need("content");
		a.who = me;
		a.id = nextAnswer++;
		q.answers.add(a);
		return new JSONObject().put("answer", answerJson(a));
	}

	/** ltype 1 likes, 2 unlikes (as the app's callers send). */
	private JSONObject like(Req r) {
		User me = me(r);
		Question q = question(r.needInt("qid"));
		int ltype = r.needInt("ltype");
		if (ltype == 1) q.likes.add(me.id);
		else if (ltype == 2) q.likes.remove(me.id);
		else throw new Fail(ARGS);
		return new JSONObject().put("like", q.likes.size()).put("i_like", q.likes.contains(me.id));
	}

	/** Invites a teacher to a question; the caller pays the invite_bean of the teacher's tier, once per teacher. */
	private JSONObject invite(Req r) {
		User me = me(r);
		Question q = question(r.needInt("qid"));
		User t = users.get(r.needLong("iuid"));
		if (t == null) throw new Fail(NO_USER);
		if (!"teacher".equals(t.role)) throw new Fail(ROLE);
		if (!q.invited.contains(t.id)) {
			double cost = tierOf(t.exp) == null ? 0 : tierOf(t.exp).optDouble("invite_bean", 0);
			if (me.wbean < cost) throw new Fail(NO_BEAN);
			me.wbean = cents(me.wbean - cost);
			q.invited.add(t.id);
		}
		return new JSONObject().put("question", questionJson(q, me, 100));
	}

	private JSONObject share(Req r) {
		me(r);
		Question q = question(r.needInt("qid"));
		q.shareTimes++;
		return new JSONObject().put("share_times", q.shareTimes);
	}

	// ------------------------------------------------------------------ key/value, groups

	private JSONObject saveValue(Req r) {
		User me = me(r);
		String key = r.need("key"), value = r.str("value");
		if (value == null) throw new Fail(ARGS);
		me.values.put(key, value);
		return null;
	}

	private JSONObject getValue(Req r) {
		String value = me(r).values.get(r.need("key"));
		if (value == null) throw new Fail(NO_MSG);
		return new JSONObject().put("value", value);
	}

	/** ltype 1 create, 2 enter tid, 3 exit tid, 4 search keyword (in the name, or the id as text), 5 mine. */
	private JSONObject talkGroup(Req r) {
		User me = me(r);
		int ltype = r.needInt("ltype");
		if (ltype == 1) {
			Group g = new Group();
			g.name = r.need("name");
			g.address = r.str("address");
			g.description = r.str("description");
			g.creator = me;
			g.createTime = now();
			g.members.add(me.id);
			g.id = nextGroup++;
			groups.put(g.id, g);
			return new JSONObject().put("tg", groupJson(g));
		} else if (ltype == 2 || ltype == 3) {
			Group g = groups.get(r.needInt("tid"));
			if (g == null) throw new Fail(ARGS);
			if (ltype == 2) g.members.add(me.id);
			else g.members.remove(me.id);
			return new JSONObject().put("tg", groupJson(g));
		} else if (ltype == 4 || ltype == 5) {
			String key = r.str("keyword") == null ? "" : r.str("keyword").trim();
			JSONArray a = new JSONArray();
			for (Group g : groups.values()) {
				boolean hit = ltype == 4 ? contains(g.name, key) || String.valueOf(g.id).equals(key)
						: g.creator == me || g.members.contains(me.id);
				if (hit) a.put(groupJson(g));
			}
			return new JSONObject().put("tgs", a);
		}
		throw new Fail(ARGS);
	}

	// ------------------------------------------------------------------ helpers

	/** The caller, known by token; a userid that is not the token's user is a token error too. */
	private User me(Req r) {
		return auth(r, "userid");
	}

	private User auth(Req r, String idKey) {
		String token = r.str("token");
		Long id = token == null ? null : tokens.get(token);
		if (id == null) throw new Fail(TOKEN);
		Long claimed = r.lng(idKey);
		if (claimed != null && !claimed.equals(id)) throw new Fail(TOKEN);
		return users.get(id);
	}

	private User newUser(String phone, String password, String nick) {
		User u = new User();
		u.id = nextUser++;
		u.phone = phone;
		u.password = password;
		u.nickname = nick;
		String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		do {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < 6; i++)
				b.append(alphabet.charAt(random.nextInt(alphabet.length())));
			u.icode = b.toString();
		} while (users.values().stream().anyMatch(o -> o.icode.equals(u.icode)));
		users.put(u.id, u);
		return u;
	}

	private User byPhone(String phone) {
		return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
	}

	private Course course(Req r) {
		Course c = courses.get(r.needInt("classid"));
		if (c == null) throw new Fail(NO_CLASS);
		return c;
	}

	private Question question(int id) {
		Question q = questions.get(id);
		if (q == null) throw new Fail(NO_QUESTION);
		return q;
	}

	/** The tier with the highest exp not above the given exp. */
	private JSONObject tierOf(int exp) {
		JSONObject best = null;
		for (int i = 0; i < teacherConfig.length(); i++) {
			JSONObject t = teacherConfig.getJSONObject(i);
			if (t.optInt("exp") <= exp && (best == null || t.optInt("exp") > best.optInt("exp"))) best = t;
		}
		return best;
	}

	private static boolean live(Course c) {
		return c.status.equals("ING") || c.status.equals("QUE");
	}

	private List<Course> sorted(Predicate<Course> filter) {
		return courses.values().stream().filter(filter)
				.sorted(Comparator.comparing((Course c) -> c.startTime).thenComparingInt(c -> c.id))
				.collect(Collectors.toList());
	}

	/** Items a (inclusive) to b (exclusive), both optional. */
	private static <T> List<T> page(List<T> list, Req r) {
		Integer a = r.num("a"), b = r.num("b");
		int from = Math.max(0, Math.min(a == null ? 0 : a, list.size()));
		int to = Math.max(from, Math.min(b == null ? list.size() : b, list.size()));
		return list.subList(from, to);
	}

	private static boolean contains(String text, String key) {
		return text != null && text.contains(key);
	}

	private static double cents(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** A yyyyMMddHHmmss date, checked. */
	private static String time(String s) {
		try {
			return LocalDateTime.parse(s.trim(), TIME).format(TIME);
		} catch (DateTimeParseException e) {
			throw new Fail(ARGS);
		}
	}

	private static JSONObject small(User u) {
		return new JSONObject().put("id", u.id).put("nickname", u.nickname);
	}

	/** Everything for the user themself; others see no phone number or balance. */
	private static JSONObject userJson(User u, boolean self) {
		JSONObject o = small(u).put("role", u.role).put("exp", u.exp).put("gender", u.gender)
				.put("address", u.address).put("description", u.description);
		if (self) o.put("phone_number", u.phone).put("wbean", u.wbean).put("rmb", u.rmb);
		return o;
	}

	private JSONArray courseArray(List<Course> list, User viewer) {
		JSONArray a = new JSONArray();
		for (Course c : list)
			a.put(courseJson(c, viewer));
		return a;
	}

	private JSONObject courseJson(Course c, User viewer) {
		return new JSONObject().put("id", c.id).put("name", c.name).put("description", c.description)
				.put("create_time", c.createTime).put("start_time", c.startTime).put("end_time", c.endTime)
				.put("status", c.status).put("sub_status", c.subStatus).put("sign_num", c.signed.size())
				.put("enter_times", c.enters.getOrDefault(viewer.id, 0)).put("wbean", c.wbean)
				.put("submit", c.signed.contains(viewer.id)).put("icon", c.icon).put("ground_id", "gc" + c.id)
				.put("tags", tagsJson(c)).put("create_user", small(c.creator)).put("speak_user", small(c.speaker));
	}

	private static JSONArray tagsJson(Course c) {
		JSONArray a = new JSONArray();
		c.tags.forEach((id, content) -> a.put(new JSONObject().put("id", id).put("content", content)));
		return a;
	}

	private JSONObject questionJson(Question q, User viewer, int clen) {
		JSONArray invited = new JSONArray();
		for (Long id : q.invited)
			invited.put(small(users.get(id)));
		String lite = q.content.length() > clen ? q.content.substring(0, clen) : q.content;
		return new JSONObject().put("id", q.id).put("title", q.title).put("lite_content", lite)
				.put("create_time", q.createTime).put("like", q.likes.size()).put("read_times", q.readTimes)
				.put("answers_num", q.answers.size()).put("share_times", q.shareTimes)
				.put("i_like", q.likes.contains(viewer.id)).put("create_user", small(q.creator))
				.put("invite_users", invited);
	}

	private static JSONObject answerJson(Answer a) {
		return new JSONObject().put("id", a.id).put("content", a.content).put("who", small(a.who));
	}

	private static JSONObject groupJson(Group g) {
		return new JSONObject().put("id", g.id).put("group_id", "gt" + g.id).put("name", g.name)
				.put("description", g.description).put("address", g.address).put("create_time", g.createTime)
				.put("icon_url", g.icon).put("number", g.members.size());
	}

	/** One request: the "data" JSON and the uploaded parts; bad values end it with 11. */
	static final class Req {
		final JSONObject data;
		final Map<String, byte[]> parts;

		Req(JSONObject data, Map<String, byte[]> parts) {
			this.data = data;
			this.parts = parts;
		}

		String str(String key) {
			Object v = data.opt(key);
			return v == null || v == JSONObject.NULL ? null : v.toString();
		}

		String need(String key) {
			String v = str(key);
			if (v == null || v.isBlank()) throw new Fail(ARGS);
			return v;
		}

		private Number number(String key) {
			Object v = data.opt(key);
			if (v == null || v == JSONObject.NULL) return null;
			if (v instanceof Number) return (Number) v;
			try {
				return new java.math.BigDecimal(v.toString().trim());
			} catch (NumberFormatException e) {
				throw new Fail(ARGS);
			}
		}

		Long lng(String key) {
			Number n = number(key);
			return n == null ? null : n.longValue();
		}

		Integer num(String key) {
			Number n = number(key);
			return n == null ? null : n.intValue();
		}

		Double dbl(String key) {
			Number n = number(key);
			return n == null ? null : n.doubleValue();
		}

		long needLong(String key) {
			Long v = lng(key);
			if (v == null) throw new Fail(ARGS);
			return v;
		}

		int needInt(String key) {
			Integer v = num(key);
			if (v == null) throw new Fail(ARGS);
			return v;
		}

		double needDouble(String key) {
			Double v = dbl(key);
			if (v == null) throw new Fail(ARGS);
			return v;
		}

		/** An uploaded file part, or the same image as base64 text in the JSON (WENet's form variant). */
		byte[] image(String key) {
			byte[] b = parts.get(key);
			if (b == null && str(key) != null) {
				try {
					b = Base64.getMimeDecoder().decode(str(key));
				} catch (IllegalArgumentException e) {
					throw new Fail(ARGS);
				}
			}
			if (b == null || b.length == 0) throw new Fail(ARGS);
			return b;
		}
	}
}
