package com.ralvavan.dp.reader.model.layoutelements.quiz;

import com.ralvavan.dp.reader.model.layoutelements.lrs.LrsConfig;

/**
 * The learning record store connection that the kiosk hands the reader for quiz statements, filled
 * from the kiosk's TinCan configuration and the signed-in account. The reader reads it as its
 * {@link LrsConfig} from the "ExtraQuizzConnectionModel" extra.
 */
public class QuizConnectionModel extends LrsConfig {
    private static final long serialVersionUID = 1L;

    public void setLrsEndpoint(String lrsEndpoint) {
        this.lrsEndpoint = lrsEndpoint;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setAuthSecret(String authSecret) {
        this.authSecret = authSecret;
    }

    public void setActorMbox(String actorMbox) {
        this.actorMbox = actorMbox;
    }

    public void setActorName(String actorName) {
        this.actorName = actorName;
    }
}
