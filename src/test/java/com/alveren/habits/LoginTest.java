package com.alveren.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alveren.habits.models.User;
import org.junit.Test;

public class LoginTest extends AppTestBase {
    @Test
    public void existingUserLogsInAndGetsAccountAndProfile() {
        signIn("asha@example.com");
        assertNotNull(Utils.getConnectedAccount(app()));
        assertNotNull(User.getDefaultUser(app()));
    }
}
