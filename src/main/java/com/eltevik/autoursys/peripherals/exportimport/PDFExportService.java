package com.eltevik.autoursys.peripherals.exportimport;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.competition.phase.PhaseState;
import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.modules.group.GroupModule;
import com.eltevik.autoursys.modules.group.pdf.GroupPDFModule;
import com.eltevik.autoursys.modules.ko.KoModule;
import com.eltevik.autoursys.modules.ko.pdf.KoPDFModule;
import com.eltevik.autoursys.network.protocoll.HostCallOnly;
import com.eltevik.autoursys.peripherals.persistent.SaveFileService;
import com.eltevik.autoursys.view.messages.MessageService;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import lombok.AllArgsConstructor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@HostCallOnly
@AllArgsConstructor
public class PDFExportService {

    private static final Logger log = LoggerFactory.getLogger(PDFExportService.class);
    private final SaveFileService saveFileService;

    /**
     * Exportiert alle {@link Competition competitions} und ihre {@link Phase phases}, die als PDF-Ausgabe verfügbar sind (sprich {@link Module Module} spezifisch) in ein ZIP-Archiv mit einer PDF-Datei je Phase
     * @param competitions Liste an Wettbewerben dessen Module und Phasen exportiert werden sollen
     * @param path Pfad zur Zieldatei
     * @throws IOException
     */
    public void export(List<Competition> competitions, Path path) throws IOException {
        // Any old file is deleted first, so the archive holds only this export.
        if(Files.exists(path)) Files.delete(path);
        try(final FileSystem zipFileSystem = saveFileService.createZipFileSystem(path, true)) {
            for(Competition competition : competitions) {
                // Non-word characters are removed to keep names path-safe, e.g. "Herren A-Klasse"
                // becomes "HerrenAKlasse". Different names may reduce to the same directory.
                String dirName = competition.getName().replaceAll("\\W", "");
                Path dirToCreate = zipFileSystem.getPath(dirName);
                Files.createDirectories(dirToCreate);
                for (Phase phase : competition.getPhases()) {
                    // Phases that have not started are skipped because there is nothing to print
                    // yet.
                    if(phase.getState().equals(PhaseState.WAITING)) continue;
                    String filename = phase.getName().replaceAll("\\W", "") + ".pdf";
                    Path zipPath = zipFileSystem.getPath(dirName + zipFileSystem.getSeparator() + filename);
                    // A null document works in try-with-resources; for modules without a PDF
                    // export an error is shown and the loop goes on.
                    try (final PDDocument pdf = getPDF(phase.getModule())) {
                        if(pdf == null) MessageService.showError("Kein PDF-Export", "Die Phase " + phase.getName() + " hat keinen PDF-Export");
                        else try (var out = Files.newOutputStream(zipPath, StandardOpenOption.CREATE)) {
                            pdf.save(out);
                        }
                    }
                }
            }
            log.info("Export saved to {}", path);
        }
    }

    /**
     * Ermittelt das PDF-Ergebnis zu einem {@link Module}.<br>
     * @param module Modul das auf einen Rückgabewert abgefragt werden soll
     * @return null wenn das Modul keine Ausgabe als PDF bereitstellt
     * @throws IOException Fehler beim Erzeugen des PDFs
     */
    private PDDocument getPDF(Module module) throws IOException {
        // Only group and KO modules produce a PDF; KO is printed on one page.
        if(module instanceof GroupModule groupModule) {
            return new GroupPDFModule().module(groupModule).build(true);
        }
        else if(module instanceof KoModule koModule) {
            return new KoPDFModule().module(koModule).onePager(true).build(true);
        }
        return null;
    }
}
