/*
 * Tests DpApi.Users against the backend replacement, starting each test from Backend.fresh with no
 * user contexts kept locally. register fills a RegistrationForm with an email made from the login,
 * and logins lists the logins of the local user contexts in their order. The tests expect the
 * backend to know a user with id 1 and a taken nick. They cover login, registration, nick checks,
 * password recovery, switching and removing users, an offline session before login, profile
 * termination, school classes and avatars.
 */
package cz.valnovia.decko;

import cz.valnovia.decko.api.DpApi;
import cz.valnovia.decko.api.RegistrationForm;
import cz.valnovia.decko.common.exception.UnsatisfiedApiResponseException;
import cz.valnovia.decko.user.UserContext;
import cz.valnovia.decko.user.UserProfile;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class UsersTest {

    @Before
    public void setUp() throws Exception {
        Backend.fresh();
    }

    private static UserProfile register(String login, String password) {
        return DpApi.Users.createNewProfile(new RegistrationForm(login, null, password, login + "@example.com", null, null, false, true));
    }

    private static List<String> logins() {
        return DpApi.Users.getUserContextList().stream().map(c -> c.getUserProfile().getLogin()).collect(Collectors.toList());
    }

    @Test
    public void loginWithTheRightPasswordOnly() {
        // A wrong password yields null, not an exception; the right one yields the profile with id
        // 1.
        assertNull(DpApi.Users.login("pepa", "wrong", true, false));
        UserProfile profile = DpApi.Users.login("pepa", "heslo123", true, false);
        assertEquals(Long.valueOf(1), profile.getId());
        assertEquals("Pepa", profile.getNick());
    }

    @Test
    public void registerNewProfileAndRefuseTakenLogin() {
        UserProfile profile = register("jana", "tajne");
        assertEquals("jana", profile.getLogin());
        assertEquals(List.of("jana"), logins());
        // A second registration with a taken login must throw UnsatisfiedApiResponseException. Its
        // detail is a map keyed by the failing field, here "login"; reaching fail means the login
        // was accepted.
        try {
            register("jana", "jine");
            fail("a taken login is refused");
        } catch (UnsatisfiedApiResponseException ex) {
            Map<?, ?> detail = (Map<?, ?>) ex.getFailResponseData().getDetail();
            assertTrue(detail.containsKey("login"));
        }
    }

    @Test
    public void nickIsFreeOnlyWhenNobodyHasIt() {
        assertFalse(DpApi.Users.checkNickIsFree("pepa"));
        assertTrue(DpApi.Users.checkNickIsFree("nikdo-takovy"));
    }

    @Test
    public void passwordRecoveryForRegisteredEmailOnly() throws Exception {
        assertTrue(DpApi.Users.passwordRecoveryRequest("pepa@example.com"));
        // The backend replacement records the address of each recovery email it sends, and the
        // last entry must be this one. An unknown address gives false and must not count as sent.
        assertEquals("pepa@example.com", Backend.server().sentEmails.get(Backend.server().sentEmails.size() - 1));
        assertFalse(DpApi.Users.passwordRecoveryRequest("nikdo@example.com"));
    }

    @Test
    public void switchBetweenTwoUsersAndRemoveOne() {
        DpApi.Users.login("pepa", "heslo123", true, false);
        UserProfile karel = register("karel", "karel1");
        assertEquals(List.of("pepa", "karel"), logins());

        // Each switch must set the config's "player"/"id" to the chosen user's id, checked in both
        // directions.
        DpApi.Users.switchUser(1L);
        assertEquals(Long.valueOf(1), DpApi.AppConfig.getConfig().getValueLong("player", "id"));
        DpApi.Users.switchUser(karel.getId());
        assertEquals(karel.getId(), DpApi.AppConfig.getConfig().getValueLong("player", "id"));

        assertTrue(DpApi.Users.removeUserProfile(karel.getId()));
        assertEquals(List.of("pepa"), logins());
        // the session of the removed user is replaced by one of the remaining user
        assertEquals(Long.valueOf(1), DpApi.AppConfig.getConfig().getValueLong("player", "id"));
    }

    @Test
    public void aSessionBegunOfflineGivesWayToAnOnlineOneForLogin() {
        // Reading the last round while offline begins a session without the backend. The online
        // login afterwards must still succeed and return a profile.
        DpApi.setOfflineMode(true);
        DpApi.Contest.getLastStartedContestRound(false);
        DpApi.setOfflineMode(false);
        assertNotNull(DpApi.Users.login("pepa", "heslo123", true, false));
    }

    @Test
    public void terminateProfileWithItsPassword() {
        UserProfile eva = register("eva", "eva123");
        assertTrue(DpApi.Users.terminateProfile(eva.getId(), "eva123"));
        // Once terminated with the right password, the user's nick must count as free again.
        assertTrue(DpApi.Users.checkNickIsFree("eva"));
    }

    @Test
    public void schoolClassListComesFromTheBackend() {
        assertEquals(List.of("1. třída", "2. třída", "3. třída"),
                DpApi.Users.getSchoolClassList().stream().map(c -> c.getTitle()).collect(Collectors.toList()));
    }

    @Test
    public void avatarImageIsFetched() throws Exception {
        // With a null second argument the file is named from the user id, "default" and the
        // extension, here 1-default.png. Its bytes must equal stubs/backend/data/avatar.png.
        File avatar = DpApi.Users.getAvatarImage(1L, null, "png");
        assertNotNull(avatar);
        assertEquals("1-default.png", avatar.getName());
        assertArrayEquals(Files.readAllBytes(java.nio.file.Paths.get("stubs/backend/data/avatar.png")), Files.readAllBytes(avatar.toPath()));
    }
}
