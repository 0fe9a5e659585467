/*
 * Builds a PDF of either one group or every group of a group module, with one landscape A4 page
 * per group filled by a GroupTablePDF that also draws the round tables. A file name is derived
 * from the same state. The module and group are set through the chained setters before build,
 * which needs at least one of them. When only the group is set, build takes the module from it,
 * and getFileName then reads that module.
 */
package com.eltevik.autoursys.modules.group.pdf;

import com.eltevik.autoursys.modules.group.GroupModule;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.print.pdf.PDFBuilder;
import com.eltevik.autoursys.print.pdf.PDFContext;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class GroupPDFModule extends PDFBuilder {

    private GroupModule module;
    private Group       group;

    @Override
    public PDDocument build(final boolean embedSubset) throws IOException {
        // With neither a module nor a group there is nothing to print.
        if (module == null && group == null)
            throw new IllegalStateException();
        if (module == null)
            module = group.getModule();
        // A set group wins: only that group is printed, even when a module is also set.
        List<Group> groups = group != null ? List.of(group) : module.getGroups();
        String title = group != null ?
                "Gruppe " + group.getNr() + " von " + module.getCompetition().getName() :
                "Gruppen-Phase von " + module.getCompetition().getName();
        // document
        PDDocument document = new PDDocument();
        document.setDocumentInformation(getInfo(title));
        PDFContext context = new PDFContext(document, embedSubset);
        // one landscape A4 page per group
        for (Group group : groups) {
            // Swapping A4 height and width gives a landscape page.
            PDPage page = new PDPage(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()));
            document.addPage(page);
            // GroupTablePDF draws onto whatever page the context currently holds, so the page must
            // be set before each table is built.
            context.setPage(page);
            new GroupTablePDF(context).group(group).withRounds(true).build();
        }
        return document;
    }

    @Override
    public String getFileName() {
        String name = group != null ? "Gruppe" + group.getNr() + "_" : "Gruppe_";
        // The pattern \W removes every character that is not a letter, digit or underscore, so
        // group 3 of a competition named "Cup 24!" gives "Gruppe3_Cup24".
        name += module.getCompetition().getName().replaceAll("\\W", "");
        return name;
    }

    public GroupPDFModule module(final GroupModule module) {
        this.module = module;
        return this;
    }

    public GroupPDFModule group(final Group group) {
        this.group = group;
        return this;
    }
}
