package ru.alrafen.autogeo;

import java.lang.reflect.Field;

import ru.alrafen.autogeo.other.AlrafenModel;
import stub.StubServer;

/** What every app test starts from: the stand-in running and a fresh model. */
public final class Fixtures {

    private Fixtures() {
    }

    public static AlrafenModel freshApp() throws Exception {
        StubServer.start();
        Field instance = AlrafenModel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return AlrafenModel.getInstance();
    }
}
