package com.ralvavan.dp.reader.layoutelements.physics;

import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.model.layoutelements.physics.ElementTag;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;

import java.util.List;

import org.a.a.b_2;
import org.a.a.c;
import org.a.b.g;
import org.a.d.a.d;
import org.a.d.f;

/**
 * Based on the log text, a(d) handles the start of a contact and b(d) its end. Rules are matched
 * regardless of which body is A or B.
 */
public class ContactListener implements c {

    private final List<ElementTag> contactRules;
    private boolean enabled;
    private boolean stopOnContact;

    public ContactListener(List<ElementTag> rules) {
        contactRules = rules;
        enabled = false;
        stopOnContact = false;
    }

    @Override
    public void a(d contact) {

        f fa = contact.e();
        f fb = contact.g();

        PhysicsBody pA = (PhysicsBody) fa.e().n();
        PhysicsBody pB = (PhysicsBody) fb.e().n();


        // A contact where either side yields null is ignored entirely.
        if(pA != null && pB != null) {
            if(ReaderConfig.verboseLogging) {
                Log.d("DEBUG", "beginContact with "+pA.getId()+"."+fa.g()+" and "+pB.getId()+"."+fb.g());
            }


            // At start of contact, both "contact" and "TouchUpInside" rules become triggered.
            for (ElementTag el : contactRules) {
                if (pA.getId().equals(el.getSource()) && pB.getId().equals(el.getTarget()) && (el.getEvent().equals("contact") || el.getEvent().equals("TouchUpInside"))
                        ) {
                    el.setTriggered(true);
                } else if (pB.getId().equals(el.getSource()) && pA.getId().equals(el.getTarget()) && (el.getEvent().equals("contact") || el.getEvent().equals("TouchUpInside"))
                        ) {
                    el.setTriggered(true);
                }
            }

            // Only one body is flagged. If A qualifies, B is left untouched even when it is
            // stoppable.
            if (pA.isStoppable() && stopOnContact) {
                pA.getShape().b(true);
            } else if (pB.isStoppable() && stopOnContact) {
                pB.getShape().b(true);
            }
        }
    }

    @Override
    public void b(d contact) {

        f fa = contact.e();
        f fb = contact.g();

        PhysicsBody pA = (PhysicsBody) fa.e().n();
        PhysicsBody pB = (PhysicsBody) fb.e().n();

        if(pA != null && pB != null) {
            if(ReaderConfig.verboseLogging) {
                Log.d("DEBUG", "endContact with "+pA.getId()+"."+fa.g()+" and "+pB.getId()+"."+fb.g());
            }


            // At end of contact, "contactEnd" rules are triggered while "TouchUpInside" rules are
            // reset. A "TouchUpInside" rule therefore stays true only while the bodies touch.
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

            // This mirrors the start of contact with false, using the same A-before-B priority.
            if (pA.isStoppable() && stopOnContact) {
                pA.getShape().b(false);
            } else if (pB.isStoppable() && stopOnContact) {
                pB.getShape().b(false);
            }
        }
    }

    @Override
    public void a(d contact, b_2 impulse) {

    }

    @Override
    public void a(d contact, g manifold) {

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
