/*
 * Tests contest codes against the backend replacement that Backend.fresh points DpApi at, and
 * setUp registers a new user before each test. Codes go in through DpApi.Contest, and acquired()
 * reads the round "2026" progress back. One test goes offline to check that a pending code is sent
 * by a later synchronize tick. Two tests need no server: one on ContestProgress emptiness and one
 * on the rewards initial state.
 */
package cz.valnovia.decko;

import cz.valnovia.decko.api.DpApi;
import cz.valnovia.decko.contest.ContestCode;
import cz.valnovia.decko.contest.ContestCode.ValidationState;
import cz.valnovia.decko.contest.ContestProgress;
import cz.valnovia.decko.api.RegistrationForm;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ContestTest {

    private static int users;

    @Before
    public void setUp() throws Exception {
        Backend.fresh();
        // each test plays as a new user, so that no codes are used yet
        String login = "hrac" + (++users) + System.nanoTime();
        DpApi.Users.createNewProfile(new RegistrationForm(login, null, "heslo", login + "@example.com", null, null, false, true));
    }

    private static List<String> acquired() {
        return DpApi.Contest.getContestProgress("2026").getContestCodeList().stream()
                .filter(c -> c.getState() == ValidationState.ACQUIRED).map(ContestCode::getCode).collect(Collectors.toList());
    }

    @Test
    public void validCodeIsAcquiredAndUnknownRejected() {
        ContestCode red = DpApi.Contest.submitContestCode("KOK-1111");
        assertEquals(ValidationState.ACQUIRED, red.getState());
        // The red code comes back with no group code, while the green one must report the group
        // "KOK".
        assertNull(red.getGroupCode());
        ContestCode green = DpApi.Contest.submitContestCode("zeleny-kokorin");
        assertEquals(ValidationState.ACQUIRED, green.getState());
        assertEquals("KOK", green.getGroupCode());
        assertEquals(ValidationState.REJECTED, DpApi.Contest.submitContestCode("NEEXISTUJE").getState());
        assertEquals(List.of("KOK-1111", "zeleny-kokorin"), acquired().stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void codeSentOfflineIsSubmittedByTheNextSync() {
        DpApi.tick("synchronize");
        DpApi.setOfflineMode(true);
        // While offline the code can only be pending. The next synchronize after going online must
        // make it acquired, and it is the only acquired code because the user is new.
        assertTrue(DpApi.Contest.submitContestCode("MUZ-3333").getState().isPending());
        DpApi.setOfflineMode(false);
        DpApi.tick("synchronize");
        assertEquals(List.of("MUZ-3333"), acquired());
    }

    @Test
    public void progressWithQuestsAloneIsNotEmpty() {
        ContestProgress progress = new ContestProgress();
        assertTrue(progress.isEmpty());
        progress.getQuests().put("departure", 1L);
        assertFalse(progress.isEmpty());
    }

    @Test
    public void rewardsInitialStateIsRead() {
        String rewards = DpApi.StoredAppSlots.getInitialStateData("rewards");
        assertTrue(rewards, rewards.contains("\"counts\":[3,3,2,2,2]"));
    }
}
