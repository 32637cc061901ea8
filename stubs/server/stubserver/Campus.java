// Stand-in for the app's backend (stubs/server; not the real one): its campus state (users, profiles,
// moments, topics, comments, likes, messages, locations) and the handlers of those addresses.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import stubserver.StubServer.Api;
import stubserver.StubServer.Req;

import static stubserver.StubServer.check;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.map;
import static stubserver.StubServer.url;

/**
 * Review: once the school info is sent the identity is "checking" (1). With data.json's autoApprove
 * true it is checked (2) at once; with false, the first read of the user's status (login, mycenter,
 * or a call that needs a checked identity) still answers 1 and approves it.
 * Browsing calls (feed, topics, comments, filters) also serve a signed-out app, which sends an empty
 * id and token; a call that needs the user answers code 1000 for a missing or wrong token, and one
 * that needs a checked identity fails with the state (0 or 1) as data, which opens the app's screen.
 */
final class Campus {

    static final class User {
        String id, token, phone, name = "", sex = "", headPic = "", college = "", major = "", grade = "";
        String sign = "", payPass = "";
        int identity, passFails;
        long cents;
        Double lat, lng;
        final Set<String> blocked = new HashSet<String>(), unlikedTopics = new HashSet<String>();
        final LinkedList<Map<String, Object>> records = new LinkedList<Map<String, Object>>();
    }

    /** A moment (Action) or a topic post: the same likes, comments ({userId, content, time}) and views. */
    static class Post {
        String id, userId, content, time;
        final Set<String> likes = new LinkedHashSet<String>();
        final List<String[]> comments = new ArrayList<String[]>();
        int views;
    }

    static final class Moment extends Post {
        String skillId = "", video = "";
        List<String> images = new ArrayList<String>();
        Money.Envelope envelope;
    }

    static final class TopicPost extends Post {
        String topicId, pic = "";
    }

    static final class Topic extends Post {
        String title, status;
    }

    /** A like or a comment received: what the message lists show. */
    static final class Msg {
        String to, from, text, time;
        boolean like;
        Post post;
    }

    final JsonNode data;
    final boolean autoApprove;
    final Random random = new Random();
    final Map<String, String> sms = new HashMap<String, String>();
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final List<Moment> moments = new ArrayList<Moment>();
    final List<Topic> topics = new ArrayList<Topic>();
    final List<TopicPost> topicPosts = new ArrayList<TopicPost>();
    final List<Msg> msgs = new ArrayList<Msg>();
    final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>(), reports = new ArrayList<Map<String, Object>>();
    final Map<String, String> colleges = new LinkedHashMap<String, String>();
    final Map<String, String[]> majors = new LinkedHashMap<String, String[]>(); // scid -> {name, coid}
    final Map<String, String> grades = new LinkedHashMap<String, String>();
    final Map<String, String> skills = new LinkedHashMap<String, String>();
    final Money money;
    private int seq = 100;
    private int userSeq = 1000;

    Campus(JsonNode data) {
        this.data = data;
        autoApprove = data.path("autoApprove").asBoolean();
        for (JsonNode c : data.path("colleges")) {
            colleges.put(c.path("coid").asText(), c.path("name").asText());
            for (JsonNode m : c.path("majors")) {
                majors.put(m.path("scid").asText(), new String[]{m.path("name").asText(), c.path("coid").asText()});
            }
        }
        for (JsonNode g : data.path("grades")) {
            grades.put(g.path("id").asText(), g.path("name").asText());
        }
        for (JsonNode s : data.path("skills")) {
            skills.put(s.path("id").asText(), s.path("name").asText());
        }
        money = new Money(this);
        seed();
    }

    /** Starting users, moments and topics from data.json, dated an hour apart. */
    private void seed() {
        List<User> seeded = new ArrayList<User>();
        for (JsonNode s : data.path("users")) {
            User u = newUser(s.path("phone").asText());
            u.name = s.path("true_name").asText();
            u.sex = s.path("sex").asText();
            u.headPic = s.path("head_pic").asText();
            u.college = s.path("college").asText();
            u.major = s.path("school").asText();
            u.grade = s.path("grade").asText();
            u.identity = 2;
            u.cents = Math.round(s.path("money").asDouble() * 100);
            u.lat = s.path("lat").asDouble();
            u.lng = s.path("lng").asDouble();
            u.sign = s.path("sign").asText();
            seeded.add(u);
        }
        int hoursAgo = 48;
        for (JsonNode s : data.path("moments")) {
            Moment m = add(new Moment(), seeded.get(s.path("user").asInt()), s.path("content").asText(), hoursAgo--);
            m.skillId = s.path("skill_id").asText();
            for (JsonNode image : s.path("images")) {
                m.images.add(image.asText());
            }
            moments.add(m);
        }
        for (JsonNode s : data.path("topics")) {
            topics.add(topic(seeded.get(s.path("user").asInt()), s.path("title").asText(), s.path("content").asText(),
                    s.path("status").asText()));
            for (JsonNode p : s.path("posts")) {
                TopicPost post = add(new TopicPost(), seeded.get(p.path("user").asInt()), p.path("content").asText(), hoursAgo--);
                post.topicId = topics.get(topics.size() - 1).id;
                post.pic = p.path("pic").asText();
                topicPosts.add(post);
            }
        }
    }

    /** The address table: sign-in and profile, moments, topics, messages, people around, then money's. */
    void register(Map<String, Api> r) {
        r.put("Sms/startSendSms", q -> {
            check(q.p("phone").matches("1\\d{10}"), "手机号格式有误");
            String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
            sms.put(q.p("phone"), code);
            System.out.println("[stub-server] SMS code for " + q.p("phone") + ": " + code);
            return q.ok("验证码已发送");
        });
        r.put("User/login", q -> {
            checkSms(q.p("phone"), q.p("code"));
            User u = null;
            for (User each : users.values()) {
                u = each.phone.equals(q.p("phone")) ? each : u;
            }
            u = u == null ? newUser(q.p("phone")) : u;
            q.msg = "登录成功";
            return map("id", u.id, "token", u.token, "user_info_status", u.name.isEmpty() ? 0 : u.college.isEmpty() ? 1 : 2,
                    "identity_status", identity(u), "true_name", u.name, "sex", sexText(u.sex), "head_pic", url(u.headPic));
        });
        r.put("User/uploadUserHeadImg", q -> {
            User u = user(q);
            check(!q.p("images").isEmpty(), "请上传头像");
            u.headPic = q.p("images");
            return q.ok("头像已更新");
        });
        r.put("User/perfectUserBasicInfo", q -> {
            setNameSex(user(q), q);
            return q.ok("保存成功");
        });
        r.put("User/collegeList", q -> q.p("provinceID").equals(data.path("provinceID").asText())
                ? named(colleges, "coid") : new ArrayList<Object>());
        r.put("User/schoolList", q -> {
            List<Object> list = new ArrayList<Object>();
            for (Map.Entry<String, String[]> m : majors.entrySet()) {
                if (m.getValue()[1].equals(q.p("collegeID"))) {
                    list.add(map("scid", m.getKey(), "name", m.getValue()[0]));
                }
            }
            return list;
        });
        r.put("User/gradeList", q -> named(grades, "id"));
        r.put("user/perfectUserInfo", q -> {
            setSchool(user(q), q);
            return q.ok("提交成功，请等待审核");
        });
        r.put("User/centerShowUserInfo", q -> profile(user(q)));
        r.put("User/infolist", q -> profile(user(q)));
        r.put("User/centerPerfectUserInfo", q -> {
            User u = user(q);
            setNameSex(u, q);
            setSchool(u, q);
            return q.ok("修改成功");
        });
        r.put("User/mycenter", q -> {
            User u = user(q);
            // user_info_status carries the identity state here: the app takes it for one.
            int identity = identity(u);
            int count = 0;
            for (Moment m : moments) {
                count += m.userId.equals(u.id) ? 1 : 0;
            }
            Map<String, Object> info = profile(u);
            info.remove("grade");
            info.put("user_info_status", identity);
            info.put("identity_status", identity);
            return map("user_info", info, "money", u.cents / 100.0, "action_num", count);
        });
        r.put("Im/getToken", q -> map("token", "im-" + user(q).token));
        r.put("Qiniuyun/getUploadToken", q -> {
            user(q);
            return map("token", StubServer.upToken());
        });
        r.put("Update/appStart", q -> {
            JsonNode update = data.path("update");
            return map("version", update.path("version").asText(), "content", update.path("content"),
                    "update_url", url(update.path("apk").asText()), "is_force", update.path("is_force").asInt());
        });
        r.put("user/feedBack", q -> {
            User u = user(q);
            check(!q.p("info").isEmpty(), "请填写反馈内容");
            feedback.add(map("user_id", u.id, "type", q.p("type"), "info", q.p("info"), "phone", q.p("phone"),
                    "pic", q.p("pic"), "time", time(0)));
            return q.ok("感谢您的反馈");
        });
        r.put("Action/filtrateList", q -> map("colleges", named(colleges, "coid"), "grades", named(grades, "id"),
                "skills", named(skills, "id")));
        r.put("Publish/skillList", q -> named(skills, "id"));
        r.put("Action/indexList", q -> moments(viewer(q), q, (m, a) -> m.skillId.isEmpty() != "skill".equals(q.p("type"))
                && matches(q.p("college_id"), a.college) && matches(q.p("school_id"), a.major)
                && matches(q.p("grade_id"), a.grade) && matches(q.p("sex"), a.sex) && matches(q.p("skill_id"), m.skillId)));
        r.put("Action/myActionList", q -> {
            User a = users.get(q.p("user_id"));
            check(a != null, "用户不存在");
            return map("user", map("head_pic", url(a.headPic), "true_name", a.name, "sex", sexText(a.sex),
                    "college", name(colleges, a.college), "school", majorName(a.major), "grade", name(grades, a.grade)),
                    "action_list", moments(viewer(q), q, (m, b) -> b == a && m.skillId.isEmpty() != "skill".equals(q.p("type"))));
        });
        r.put("Action/myAction", q -> {
            User u = user(q);
            return moments(u, q, (m, a) -> a == u);
        });
        r.put("Action/discussList", q -> {
            Moment m = moment(q.p("action_id"));
            m.views++;
            return map("action", moment(m, viewer(q)), "discuss", comments(m, q));
        });
        r.put("Action/clickAction", q -> like(checked(q), moment(q.p("action_id")), q));
        r.put("Action/discussAction", q -> comment(checked(q), moment(q.p("action_id")), q));
        r.put("Action/multiFunction", q -> {
            User u = checked(q);
            Moment m = "delete".equals(q.p("type")) ? moment(q.p("action_id")) : null;
            more(u, m, q);
            if (m != null) {
                money.removeMoment(m);
            }
            return null;
        });
        r.put("Publish/publishDynamic", q -> {
            User u = checked(q);
            List<String> images = new ArrayList<String>();
            for (String key : q.p("images").split(",")) {
                if (!key.trim().isEmpty()) {
                    images.add(key.trim());
                }
            }
            check(!q.p("content").isEmpty() || !images.isEmpty() || !q.p("video").isEmpty(), "写点什么吧");
            check(q.p("skill_id").isEmpty() || skills.containsKey(q.p("skill_id")), "技能标签不存在");
            Money.Envelope e = q.p("red_token").isEmpty() ? null : money.envelopes.get(q.p("red_token"));
            check(q.p("red_token").isEmpty() || e != null && e.owner.equals(u.id) && e.moment == null && !e.closed, "红包无效");
            Moment m = add(new Moment(), u, q.p("content"), 0);
            m.skillId = q.p("skill_id");
            m.images = images;
            m.video = q.p("video");
            m.envelope = e;
            if (e != null) {
                e.moment = m;
            }
            moments.add(m);
            return q.ok("发布成功");
        });
        r.put("topic/allTopicList", q -> {
            User viewer = viewer(q);
            List<Topic> sorted = newest(topics);
            sorted.sort(Comparator.comparing((Topic t) -> !"3".equals(t.status)));
            List<Object> list = new ArrayList<Object>();
            for (Topic t : sorted) {
                User a = users.get(t.userId);
                List<String> pics = newest(topicPosts).stream().filter(p -> p.topicId.equals(t.id) && !p.pic.isEmpty())
                        .limit(3).map(p -> url(p.pic)).collect(Collectors.toList());
                if (viewer == null || !viewer.unlikedTopics.contains(t.id) && !viewer.blocked.contains(t.userId)) {
                    list.add(map("topic_id", t.id, "user_id", a.id, "true_name", a.name, "head_pic", url(a.headPic),
                            "title", t.title, "content", t.content, "status", t.status, "topic_pic", pics));
                }
            }
            return page(list, q);
        });
        r.put("topic/addtopic", q -> {
            User u = checked(q);
            check(!q.p("title").isEmpty() && !q.p("content").isEmpty(), "请填写话题标题和简介");
            topics.add(topic(u, q.p("title"), q.p("content"), "1"));
            return q.ok("话题发布成功");
        });
        r.put("topic/unlikeTopic", q -> {
            user(q).unlikedTopics.add(topic(q.p("topic_id")).id);
            return q.ok("将减少此类话题的推荐");
        });
        r.put("topic/oneTopicList", q -> {
            User viewer = viewer(q);
            Topic t = topic(q.p("topic_id"));
            List<Object> list = new ArrayList<Object>();
            newest(topicPosts).stream().filter(p -> p.topicId.equals(t.id) && visible(p, viewer))
                    .sorted(Comparator.comparingInt(p -> "hot".equals(q.p("type")) ? -p.likes.size() : 0))
                    .forEach(p -> list.add(topicPost(p, viewer)));
            return map("topic", map("title", t.title, "content", t.content), "actionList", page(list, q));
        });
        r.put("topic/addTopicAction", q -> {
            User u = checked(q);
            Topic t = topic(q.p("topic_id"));
            String pic = q.p("pic").split(",")[0].trim();
            check(!q.p("content").isEmpty() || !pic.isEmpty(), "写点什么吧");
            TopicPost p = add(new TopicPost(), u, q.p("content"), 0);
            p.topicId = t.id;
            p.pic = pic;
            topicPosts.add(p);
            return q.ok("发布成功");
        });
        r.put("topic/clickAction", q -> like(checked(q), topicPost(q.p("topic_action_id")), q));
        r.put("topic/discussList", q -> {
            TopicPost p = topicPost(q.p("topic_action_id"));
            p.views++;
            return map("action", topicPost(p, viewer(q)), "discuss", comments(p, q));
        });
        r.put("topic/discussAction", q -> comment(checked(q), topicPost(q.p("topic_action_id")), q));
        r.put("topic/multiFunction", q -> {
            User u = checked(q);
            TopicPost p = "delete".equals(q.p("type")) ? topicPost(q.p("topic_action_id")) : null;
            more(u, p, q);
            topicPosts.remove(p);
            return null;
        });
        r.put("Message/clickList", q -> messages(user(q), true, q));
        r.put("Message/commentList", q -> messages(user(q), false, q));
        r.put("Message/clearMessage", q -> {
            User u = user(q);
            msgs.removeIf(g -> g.to.equals(u.id));
            return q.ok("消息已清空");
        });
        r.put("near/nearUserList", q -> {
            User u = checked(q);
            setLocation(u, q);
            check(u.lat != null, "定位失败，请稍后再试");
            List<Object> list = new ArrayList<Object>();
            users.values().stream().filter(o -> o != u && o.lat != null && !u.blocked.contains(o.id) && matches(q.p("sex"), o.sex))
                    .sorted(Comparator.comparingDouble(o -> km(u, o))).forEach(n -> list.add(map("user_id", n.id,
                    "true_name", n.name, "sex", "1".equals(n.sex) ? 1 : 0, "head_pic", url(n.headPic), "content", n.sign,
                    "distance", km(u, n) < 1 ? Math.round(km(u, n) * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km(u, n)))));
            return page(list, q);
        });
        r.put("near/editContent", q -> user(q).sign);
        r.put("near/updateContent", q -> {
            user(q).sign = q.p("content");
            return q.ok("签名已更新");
        });
        r.put("near/addSite", q -> {
            setLocation(user(q), q);
            return q.ok("");
        });
        r.put("near/clearLocation", q -> {
            User u = user(q);
            u.lat = null;
            u.lng = null;
            return q.ok("位置信息已清除");
        });
        money.register(r);
    }

    private User newUser(String phone) {
        User u = new User();
        u.id = String.valueOf(++userSeq);
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.phone = phone;
        users.put(u.id, u);
        return u;
    }

    /** Checks and uses up the last code sent to this phone. */
    void checkSms(String phone, String code) {
        check(!code.isEmpty() && code.equals(sms.get(phone)), "验证码错误");
        sms.remove(phone);
    }

    /** The user of a call that sends id and token, else code 1000. */
    User user(Req q) {
        User u = users.get(q.p("id"));
        if (u == null || q.p("token").isEmpty() || !u.token.equals(q.p("token"))) {
            throw fail(1000, "登录已过期，请重新登录");
        }
        return u;
    }

    /** Who browses: null when signed out; calls that send only the id are taken at their word. */
    private User viewer(Req q) {
        if (q.p("id").isEmpty() && q.p("token").isEmpty()) {
            return null;
        }
        return q.has("token") ? user(q) : users.get(q.p("id"));
    }

    /** The user of a call that needs a checked identity. */
    User checked(Req q) {
        User u = user(q);
        int identity = identity(u);
        if (identity == 0 || identity == 1) {
            throw new StubServer.Fail(0, identity == 0 ? "请先完成学生认证" : "学生认证审核中", identity);
        }
        check(identity == 2, "学生认证未通过，请重新提交");
        return u;
    }

    /** Reads the identity state; a "checking" one is approved by this read. */
    private static int identity(User u) {
        int state = u.identity;
        u.identity = state == 1 ? 2 : state;
        return state;
    }

    private static void setNameSex(User u, Req q) {
        check(!q.p("true_name").isEmpty(), "请输入姓名");
        u.name = q.p("true_name");
        u.sex = "1".equals(q.p("sex")) || "男".equals(q.p("sex")) ? "1" : "0";
    }

    private void setSchool(User u, Req q) {
        String[] major = majors.get(q.p("school"));
        check(major != null && major[1].equals(q.p("college")) && grades.containsKey(q.p("grade")), "学校信息有误，请重新选择");
        u.college = q.p("college");
        u.major = q.p("school");
        u.grade = q.p("grade");
        u.identity = autoApprove ? 2 : 1;
    }

    /** centerShowUserInfo, infolist: {true_name, sex, head_pic, college{}, school{}, grade{}}. */
    private Map<String, Object> profile(User u) {
        return map("true_name", u.name, "sex", sexText(u.sex), "head_pic", url(u.headPic),
                "college", map("coid", u.college, "name", name(colleges, u.college)),
                "school", map("scid", u.major, "name", majorName(u.major)),
                "grade", map("id", u.grade, "name", name(grades, u.grade)));
    }


    Moment moment(String id) {
        return find(moments, id, "该动态已被删除");
    }

    private Topic topic(String id) {
        return find(topics, id, "话题不存在");
    }

    private TopicPost topicPost(String id) {
        return find(topicPosts, id, "该内容已被删除");
    }

    private static <T extends Post> T find(List<T> posts, String id, String missing) {
        return posts.stream().filter(p -> p.id.equals(id)).findFirst().orElseThrow(() -> fail(missing));
    }

    private Topic topic(User u, String title, String content, String status) {
        Topic t = add(new Topic(), u, content, 0);
        t.title = title;
        t.status = status;
        return t;
    }

    /** A page of MomentItems, newest first, of the moments that pass the test and whose author the viewer sees. */
    private List<Object> moments(User viewer, Req q, BiPredicate<Moment, User> test) {
        List<Object> list = new ArrayList<Object>();
        for (Moment m : newest(moments)) {
            if (visible(m, viewer) && test.test(m, users.get(m.userId))) {
                list.add(moment(m, viewer));
            }
        }
        return page(list, q);
    }

    /** MomentItem; red_type "null" hides the envelope icon. */
    private Map<String, Object> moment(Moment m, User viewer) {
        Map<String, Object> json = post(m, viewer, "action_id");
        List<String> images = new ArrayList<String>();
        for (String key : m.images) {
            images.add(url(key));
        }
        json.put("action_pic", images);
        json.put("action_pic_num", String.valueOf(images.size()));
        json.put("action_video", url(m.video));
        json.put("skill", name(skills, m.skillId));
        json.put("red_type", money.redType(m.envelope, viewer));
        json.put("is_over", money.isOver(m.envelope) ? "1" : "0");
        json.put("red_token", m.envelope == null ? "" : m.envelope.token);
        return json;
    }

    /** TopicItem: pic is one URL or "". */
    private Map<String, Object> topicPost(TopicPost p, User viewer) {
        Map<String, Object> json = post(p, viewer, "topic_action_id");
        json.put("pic", url(p.pic));
        json.put("topic_id", p.topicId);
        return json;
    }

    /** The keys a moment and a topic post share. */
    private Map<String, Object> post(Post p, User viewer, String idKey) {
        User a = users.get(p.userId);
        return map(idKey, p.id, "user_id", a.id, "head_pic", url(a.headPic), "true_name", a.name,
                "sex", sexText(a.sex), "college", name(colleges, a.college), "school", majorName(a.major),
                "create_time", p.time, "content", p.content, "view_num", String.valueOf(p.views),
                "click_num", String.valueOf(p.likes.size()), "discuss_num", String.valueOf(p.comments.size()),
                "is_click", viewer != null && p.likes.contains(viewer.id) ? "1" : "0");
    }

    /** CommentItem list, newest first. */
    private List<Object> comments(Post p, Req q) {
        List<Object> list = new ArrayList<Object>();
        for (String[] c : newest(p.comments)) {
            User a = users.get(c[0]);
            list.add(map("user_id", a.id, "true_name", a.name, "head_pic", url(a.headPic), "sex", sexText(a.sex),
                    "college", name(colleges, a.college), "school", majorName(a.major), "create_time", c[2],
                    "content", c[1]));
        }
        return page(list, q);
    }

    private Object like(User u, Post p, Req q) {
        if (p.likes.remove(u.id)) {
            return q.ok("已取消点赞");
        }
        p.likes.add(u.id);
        message(u, p, true, "赞了你");
        return q.ok("点赞成功");
    }

    private Object comment(User u, Post p, Req q) {
        check(!q.p("content").isEmpty(), "评论内容不能为空");
        p.comments.add(new String[]{u.id, q.p("content"), time(0)});
        message(u, p, false, q.p("content"));
        return q.ok("评论成功");
    }

    /** report, black, sendmsg (the chat opens in the app), delete (own posts only; the caller removes). */
    private void more(User u, Post p, Req q) {
        String type = q.p("type");
        if ("report".equals(type)) {
            reports.add(map("user_id", u.id, "target", q.p("user_id"), "post", q.p("action_id") + q.p("topic_action_id")));
            q.msg = "举报成功，我们会尽快处理";
        } else if ("black".equals(type)) {
            check(!u.id.equals(q.p("user_id")) && users.containsKey(q.p("user_id")), "不能屏蔽该用户");
            u.blocked.add(q.p("user_id"));
            q.msg = "已屏蔽该用户";
        } else if ("delete".equals(type)) {
            check(p.userId.equals(u.id), "只能删除自己发布的内容");
            q.msg = "删除成功";
        } else {
            check("sendmsg".equals(type), "未知操作");
            q.msg = "";
        }
    }

    /** A like or a comment on someone else's post tells its author. */
    private void message(User from, Post p, boolean like, String text) {
        if (!from.id.equals(p.userId)) {
            Msg g = new Msg();
            g.to = p.userId;
            g.from = from.id;
            g.like = like;
            g.text = text;
            g.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
            g.post = p;
            msgs.add(g);
        }
    }

    /** CommentMsgItem / FavorMsgItem, newest first; topic_id only for topic posts. */
    private List<Object> messages(User u, boolean likes, Req q) {
        List<Object> list = new ArrayList<Object>();
        for (Msg g : newest(msgs)) {
            if (g.to.equals(u.id) && g.like == likes) {
                User from = users.get(g.from);
                Moment m = g.post instanceof Moment ? (Moment) g.post : null;
                Map<String, Object> json = map("true_name", from.name, "user_id", Integer.parseInt(from.id),
                        "type", m != null ? 0 : 1, "sex", "1".equals(from.sex) ? "1" : "0", "time", g.time,
                        "head_pic", url(from.headPic), "msg", g.text, "text", g.post.content,
                        "img", url(m == null ? ((TopicPost) g.post).pic : m.images.isEmpty() ? "" : m.images.get(0)),
                        "type_id", Integer.parseInt(g.post.id), "video", m == null ? "" : url(m.video));
                if (m == null) {
                    json.put("topic_id", Integer.parseInt(((TopicPost) g.post).topicId));
                }
                list.add(json);
            }
        }
        return page(list, q);
    }


    /** Takes lat/lng when they are a real position (the app sends "0" when it has none). */
    private static void setLocation(User u, Req q) {
        try {
            double lat = Double.parseDouble(q.p("lat"));
            double lng = Double.parseDouble(q.p("lng"));
            if ((lat != 0 || lng != 0) && Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
                u.lat = lat;
                u.lng = lng;
            }
        } catch (NumberFormatException e) {
            // no position sent
        }
    }

    private static double km(User a, User b) {
        double h = Math.pow(Math.sin(Math.toRadians(b.lat - a.lat) / 2), 2) + Math.cos(Math.toRadians(a.lat))
                * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(Math.toRadians(b.lng - a.lng) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // ---- shared helpers

    String nextId() {
        return String.valueOf(++seq);
    }

    private <T extends Post> T add(T p, User author, String content, int hoursAgo) {
        p.id = nextId();
        p.userId = author.id;
        p.content = content;
        p.time = time(hoursAgo);
        return p;
    }

    static String time(int hoursAgo) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT)
                .format(new Date(System.currentTimeMillis() - hoursAgo * 3600000L));
    }

    static <T> List<T> newest(List<T> list) {
        List<T> copy = new ArrayList<T>(list);
        Collections.reverse(copy);
        return copy;
    }

    static List<Object> page(List<Object> all, Req q) {
        int from = Math.min(all.size(), (q.page() - 1) * StubServer.PAGE_SIZE);
        return new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + StubServer.PAGE_SIZE)));
    }

    private static boolean visible(Post p, User viewer) {
        return viewer == null || !viewer.blocked.contains(p.userId);
    }

    /** An empty filter matches everything. */
    private static boolean matches(String filter, String value) {
        return filter.isEmpty() || filter.equals(value);
    }

    private static List<Object> named(Map<String, String> names, String idKey) {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, String> e : names.entrySet()) {
            list.add(map(idKey, e.getKey(), "name", e.getValue()));
        }
        return list;
    }

    private static String name(Map<String, String> names, String id) {
        String name = names.get(id);
        return name == null ? "" : name;
    }

    private String majorName(String scid) {
        String[] major = majors.get(scid);
        return major == null ? "" : major[0];
    }

    /** Users are stored with sex "1"/"0"; profiles, moments and comments show 男/女. */
    private static String sexText(String sex) {
        return "1".equals(sex) ? "男" : "0".equals(sex) ? "女" : "";
    }
}
