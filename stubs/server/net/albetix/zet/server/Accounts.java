/*
 * Part of the plain stand-in of the game's server (see StandInServer): accounts, friends,
 * messages, notifications, devices and the server command, kept in memory. Verification and reset
 * codes are written to the log in place of mail.
 */
package net.albetix.zet.server;

import static net.albetix.zet.server.StandInServer.fail;
import static net.albetix.zet.server.StandInServer.log;
import static net.albetix.zet.server.StandInServer.ok;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_BAD_REQUEST;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_EMAIL_EXISTING;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_FORBIDDEN;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_NOT_FOUND;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_OPERATION_FAIL;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_PASSWORD_MISMATCH;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_UNAUTHORIZED;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_UNVERIFIED;
import static net.albetix.zet.shared.network.NetworkCodes.ERROR_USERNAME_EXISTING;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.albetix.zet.shared.network.Account;
import net.albetix.zet.shared.network.AccountSnapshot;
import net.albetix.zet.shared.network.Notification;
import net.albetix.zet.shared.network.Packet;

public class Accounts {

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    Accounts(StandInServer server) {
        this.server = server;
    }

    static class User {
        String id, email, username, password, code, resetCode;
        long created = System.currentTimeMillis();
        boolean verified, admin, forbidden;
        final Set<String> friends = new HashSet<>();
        final Set<String> devices = new HashSet<>();
        final List<Notification> notifications = new ArrayList<>();

        AccountSnapshot snapshot() {
            AccountSnapshot snapshot = new AccountSnapshot();
            snapshot.id = id;
            snapshot.username = username;
            return snapshot;
        }
    }

    User user(String token) {
        return token == null ? null : users.get(tokens.get(token));
    }

    /** The caller by its token "a1": 110 when unknown, 111 when banned. */
    User me(Packet p) {
        User user = user(p.getString("a1", null));
        if (user == null) throw fail(ERROR_UNAUTHORIZED);
        if (user.forbidden) throw fail(ERROR_FORBIDDEN);
        return user;
    }

    User admin(Packet p) {
        User user = me(p);
        if (!user.admin) throw fail(ERROR_FORBIDDEN);
        return user;
    }

    /** The caller, who must have verified the account (112 opens the client's verification). */
    User verified(Packet p) {
        User user = me(p);
        if (!user.verified) throw fail(ERROR_UNVERIFIED);
        return user;
    }

    User get(String uid) {
        User user = uid == null ? null : users.get(uid);
        if (user == null) throw fail(ERROR_NOT_FOUND);
        return user;
    }

    /** The last verification code written to the log for this email, as mail would carry it. */
    public String code(String email, boolean reset) {
        User user = byEmail(email);
        return user == null ? null : reset ? user.resetCode : user.code;
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    void notify(User to, int type, String value, String supplemental, User from) {
        Notification n = new Notification();
        n.setID(server.id());
        n.setType(type);
        n.setValue(value);
        n.setSupplementalValue(supplemental);
        n.setResponsibleUID(from == null ? null : from.id);
        n.setResponsibleUsername(from == null ? null : from.username);
        n.setCreated(System.currentTimeMillis());
        to.notifications.add(0, n);
    }

    /** Removes and returns one of the caller's notifications; 150 when it has no such one. */
    Notification take(User user, String id) {
        for (Notification n : user.notifications) {
            if (n.getID().equals(id)) {
                user.notifications.remove(n);
                return n;
            }
        }
        throw fail(ERROR_NOT_FOUND);
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private Packet login(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.id);
        return ok().append("i", user.id).append("t", token).append("u1", user.username).append("v", user.verified);
    }

    Packet handle(String name, Packet p) {
        switch (name) {
            case "account_register": {
                String email = p.getString("e", ""), username = p.getString("u1", "");
                for (User user : users.values()) {
                    if (user.email.equalsIgnoreCase(email)) throw fail(ERROR_EMAIL_EXISTING);
                    if (user.username.equalsIgnoreCase(username)) throw fail(ERROR_USERNAME_EXISTING);
                }
                User user = new User();
                user.id = server.id();
                user.email = email;
                user.username = username;
                user.password = p.getString("p1", "");
                user.code = newCode();
                users.put(user.id, user);
                log("mail to " + email + ": verification code " + user.code);
                return login(user);
            }
            case "account_login": {
                User user = byEmail(p.getString("e", ""));
                if (user == null || !user.password.equals(p.getString("p1", ""))) throw fail(ERROR_PASSWORD_MISMATCH);
                if (user.forbidden) throw fail(ERROR_FORBIDDEN);
                return login(user);
            }
            case "account_send_verification": {
                User user = me(p);
                user.code = newCode();
                log("mail to " + user.email + ": verification code " + user.code);
                return ok();
            }
            case "account_verify": {
                User user = me(p);
                if (user.code == null || !user.code.equals(p.getString("c", ""))) throw fail(ERROR_OPERATION_FAIL);
                user.verified = true;
                user.code = null;
                return ok();
            }
            case "account_forget_password":
            case "account_reset_password": {
                User user = byEmail(p.getString("e", ""));
                if (user == null) throw fail(ERROR_NOT_FOUND);
                if (name.equals("account_forget_password")) {
                    user.resetCode = newCode();
                    log("mail to " + user.email + ": password reset code " + user.resetCode);
                    return ok();
                }
                if (user.resetCode == null || !user.resetCode.equals(p.getString("c", ""))) throw fail(ERROR_OPERATION_FAIL);
                user.password = p.getString("p1", "");
                user.resetCode = null;
                return ok();
            }
            case "account_change_password": {
                User user = me(p);
                if (!user.password.equals(p.getString("p1", ""))) throw fail(ERROR_PASSWORD_MISMATCH);
                user.password = p.getString("p2", "");
                tokens.values().removeIf(user.id::equals);
                return login(user);
            }
            case "account_get": {
                User caller = user(p.getString("a1", null)), user = null;
                String uid = p.getString("i", null), username = p.getString("u1", null);
                for (User u : users.values()) {
                    if (u.id.equals(uid) || u.username.equalsIgnoreCase(username)) user = u;
                }
                if (user == null) throw fail(ERROR_NOT_FOUND);
                Account account = new Account();
                account.id = user.id;
                account.username = user.username;
                account.created = user.created;
                account.friend = caller != null && caller.friends.contains(user.id);
                account.admin = user.admin;
                account.forbidden = user.forbidden;
                return ok().append("u", account);
            }
            case "account_ban": {
                admin(p);
                get(p.getString("i", null)).forbidden = p.getBoolean("b", false);
                return ok();
            }
            case "account_message": {
                User me = me(p), to = get(p.getString("i", null));
                String replied = null;
                for (Notification n : me.notifications) {
                    if (n.getID().equals(p.getString("n2", null))) replied = n.getValue();
                }
                notify(to, 18, p.getString("m4", ""), replied, me);
                return ok();
            }
            case "friend_request": {
                User me = me(p), to = get(p.getString("i", null));
                if (to == me) throw fail(ERROR_BAD_REQUEST);
                notify(to, 1, null, null, me);
                return ok();
            }
            case "friend_accept":
            case "friend_reject": {
                User me = me(p);
                User from = get(take(me, p.getString("i", "")).getResponsibleUID());
                if (name.equals("friend_accept")) {
                    me.friends.add(from.id);
                    from.friends.add(me.id);
                }
                notify(from, name.equals("friend_accept") ? 9 : 16, null, null, me);
                return ok();
            }
            case "friend_delete": {
                User me = me(p), other = get(p.getString("i", null));
                me.friends.remove(other.id);
                other.friends.remove(me.id);
                notify(other, 2, null, null, me);
                return ok();
            }
            case "friend_list": {
                List<AccountSnapshot> list = new ArrayList<>();
                for (String id : me(p).friends) list.add(users.get(id).snapshot());
                return ok().append("f3", list.toArray(new AccountSnapshot[0]));
            }
            case "notification_list":
                return ok().append("n", me(p).notifications.toArray(new Notification[0]));
            case "notification_delete":
                take(me(p), p.getString("i", ""));
                return ok();
            case "device_register":
                me(p).devices.add(p.getString("i", ""));
                return ok();
            case "device_remove":
                for (User user : users.values()) user.devices.remove(p.getString("i", null));
                return ok();
            case "sc": {
                // "admin <username>": makes that account an admin (the button shows only with debug)
                me(p);
                String[] command = p.getString("c2", "").trim().split("\\s+");
                if (command.length != 2 || !command[0].equals("admin")) throw fail(ERROR_BAD_REQUEST);
                for (User user : users.values()) {
                    if (user.username.equalsIgnoreCase(command[1])) {
                        user.admin = true;
                        return ok();
                    }
                }
                throw fail(ERROR_NOT_FOUND);
            }
            default:
                return null;
        }
    }
}
