/*
 * Turns JBox2D world contact callbacks into flags on a shared list of ElementTag rules. Each
 * callback reads the PhysicsBody stored as user data on both colliding bodies and checks every
 * rule whose source and target ids match the pair. Contact start triggers "contact" and
 * "TouchUpInside" rules. Contact end triggers "contactEnd" rules and clears "TouchUpInside" ones.
 * When stopOnContact is set, a stoppable body in the pair is also woken at contact start and put
 * to sleep at contact end.
 */
package com.ralvavan.dp.reader.layoutelements.physics;

import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.model.layoutelements.physics.ElementTag;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;

import java.util.List;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;

/**
 * beginContact handles the start of a contact and endContact its end. Rules are matched regardless
 * of which body is A or B.
 */
public class ContactListener implements org.jbox2d.callbacks.ContactListener {

    /**
     * The caller's own list object, not a copy; the callbacks only flip triggered flags on its
     * entries and never add or remove rules.
     */
    private final List<ElementTag> contactRules;
    /**
     * Starts false and changes only through setEnabled; getEnabled reports it.
     */
    private boolean enabled;
    /**
     * When true, contact start wakes a stoppable body of the pair and contact end puts it back to
     * sleep; starts false.
     */
    private boolean stopOnContact;

    public ContactListener(List<ElementTag> rules) {
        contactRules = rules;
        enabled = false;
        stopOnContact = false;
    }

    @Override
    public void beginContact(Contact contact) {

        Fixture fa = contact.getFixtureA();
        Fixture fb = contact.getFixtureB();

        // A body with no user data gives null here, and the null check below then skips the
        // contact; user data of any other type would throw ClassCastException on this cast.
        PhysicsBody pA = (PhysicsBody) fa.getBody().getUserData();
        PhysicsBody pB = (PhysicsBody) fb.getBody().getUserData();


        if(pA != null && pB != null) {
            if(ReaderConfig.verboseLogging) {
                Log.d("DEBUG", "beginContact with "+pA.getId()+"."+fa.getUserData()+" and "+pB.getId()+"."+fb.getUserData());
            }


            // Every rule is checked, so several rules for the same pair can fire from one contact;
            // a rule that is already triggered simply stays true.
            for (ElementTag el : contactRules) {
                if (pA.getId().equals(el.getSource()) && pB.getId().equals(el.getTarget()) && (el.getEvent().equals("contact") || el.getEvent().equals("TouchUpInside"))
                        ) {
                    el.setTriggered(true);
                } else if (pB.getId().equals(el.getSource()) && pA.getId().equals(el.getTarget()) && (el.getEvent().equals("contact") || el.getEvent().equals("TouchUpInside"))
                        ) {
                    el.setTriggered(true);
                }
            }

            // At most one body is woken: if A is stoppable, B is not considered, even when it is
            // stoppable too.
            if (pA.isStoppable() && stopOnContact) {
                pA.getBody().setAwake(true);
            } else if (pB.isStoppable() && stopOnContact) {
                pB.getBody().setAwake(true);
            }
        }
    }

    @Override
    public void endContact(Contact contact) {

        Fixture fa = contact.getFixtureA();
        Fixture fb = contact.getFixtureB();

        PhysicsBody pA = (PhysicsBody) fa.getBody().getUserData();
        PhysicsBody pB = (PhysicsBody) fb.getBody().getUserData();

        if(pA != null && pB != null) {
            if(ReaderConfig.verboseLogging) {
                Log.d("DEBUG", "endContact with "+pA.getId()+"."+fa.getUserData()+" and "+pB.getId()+"."+fb.getUserData());
            }


            // A "TouchUpInside" rule set true in beginContact is reset to false here, so it reads
            // true only between the start and end of its pair's contact unless other code changes
            // it.
            for (ElementTag el : contactRules) {
                if (pA.getId().equals(el.getSource()) && pB.getId().equals(el.getTarget()) && el.getEvent().equals("contactEnd")
                        ) {
                    el.setTriggered(true);
                } else if (pB.getId().equals(el.getSource()) && pA.getId().equals(el.getTarget()) && el.getEvent().equals("contactEnd")
                        ) {
                    el.setTriggered(true);
                }

                else if (pB.getId().equals(el.getSource()) && pA.getId().equals(el.getTarget()) && el.getEvent().equals("TouchUpInside")
                        ) {
                    el.setTriggered(false);
                }

                else if (pA.getId().equals(el.getSource()) && pB.getId().equals(el.getTarget()) && el.getEvent().equals("TouchUpInside")
                        ) {
                    el.setTriggered(false);
                }
            }

            // Mirrors beginContact, so the same body woken there is put to sleep here, provided
            // isStoppable and stopOnContact have not changed in between.
            if (pA.isStoppable() && stopOnContact) {
                pA.getBody().setAwake(false);
            } else if (pB.isStoppable() && stopOnContact) {
                pB.getBody().setAwake(false);
            }
        }
    }

    /**
     * Impulse and pre-solve callbacks do nothing; all rule matching happens at contact begin and
     * end.
     */
    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }

    @Override
    public void preSolve(Contact contact, Manifold manifold) {

    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStopOnContact(boolean stopOnContact) {
        this.stopOnContact = stopOnContact;
    }

}
